/*
 * Shows a slideshow of the .png, .jpg and .gif files in the AppStorageHelper.AdPicture folder, one
 * at a time, in a ViewFlipper holding two ImageViews. Touches on either image feed a gesture
 * detector. Each fling steps the index backwards or forwards with wraparound, flips to the other
 * ImageView with a slide animation and loads the new image into it. The first image is shown only
 * after the first layout, since scaling needs the flipper's width.
 */
package com.telvebex.menu.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvebex.common.utility.BitmapUtils;
import com.telvebex.common.utility.DirUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.ui.shared.MenuActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoActivity extends MenuActivityBase
{
	private TextView picInfo;
	private ViewFlipper viewFlipper;
	private Animation leftInAnimation, leftOutAnimation, rightInAnimation, rightOutAnimation;
	private GestureDetector gestureDetector;
	private List<String> arrImages = new ArrayList<String>();
	private int currentImgIndex = 0;
	/**
	 * Set on the first global layout so the size is read and the first image shown only once.
	 */
	private boolean flag;
	private int viewWidth, viewHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		
		// 初始化变量
		picInfo = (TextView)findViewById(R.id.picInfo);
		
		viewFlipper = (ViewFlipper)findViewById(R.id.viewflipper);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.right_out);
		
		// 初始化手势识别器，并注册
		MyGestureListener gestureListener = new MyGestureListener();
		gestureDetector = new GestureDetector(this, gestureListener);
		
		ImageView imageView1 = (ImageView)findViewById(R.id.image1);
		imageView1.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				gestureDetector.onTouchEvent(event);
				// Returning true claims every event, so the detector also receives the down event
				// a fling starts from.
				return true;
			}
		});
		
		ImageView imageView2 = (ImageView)findViewById(R.id.image2);
		imageView2.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
		
		// 获取图片名单
		arrImages = getImages();
		
		// 获取尺寸
		ViewTreeObserver vto = viewFlipper.getViewTreeObserver();  
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
		    public void onGlobalLayout()
		    {
		    	if (!flag)
		    	{
		    		flag = true;
		    		viewWidth = viewFlipper.getWidth();
		    		viewHeight = viewFlipper.getHeight();
		    		
			    	showImage();
		    	}
		    }
		});
	}
	
	private List<String> getImages()
	{
		// Clears and refills the same list object it returns, keeping file names only; suffix
		// matching is case-sensitive.
		arrImages.removeAll(arrImages);
		
		LinkedList<File> files = DirUtils.getAllFiles(AppStorageHelper.AdPicture);
		
		if (files.size() > 0)
		{
			for (File file : files)
			{
				String name = file.getName();
				if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif"))arrImages.add(name);
			} 
		}
		
		return arrImages;
	}
	
	private void showImage()
	{
		if (arrImages.size() == 0)
		{
			showShortTips(R.string.no_photos);
		}
		else
		{
			if ((arrImages.size() - 1) >= currentImgIndex)
			{
				// Loads into whichever ImageView the flipper currently shows, so callers must flip
				// before calling this.
				ImageView image = (ImageView)viewFlipper.getCurrentView();
				
				picInfo.setText((currentImgIndex + 1) + " / " + arrImages.size());
				
				// The file name is the folder string joined directly to the stored name.
				String fileName = AppStorageHelper.AdPicture + arrImages.get(currentImgIndex);
				// 按宽度缩放
				Bitmap bitmap = BitmapUtils.getBitmapScaleByWidth(fileName, viewWidth);
				
				// On a null bitmap the lost-picture placeholder is shown instead.
				if (bitmap != null)
				{
					image.setImageBitmap(bitmap);
				}
				else
				{
					image.setImageResource(R.drawable.lost_pic_gray);
				}
			}
		}
	}
	
	private void dispalyPrevImage()
	{
		ImageView image = (ImageView)viewFlipper.getCurrentView();
		
		if (arrImages != null && arrImages.size() != 0)
		{
			currentImgIndex--;
			// Wraps from the first image to the last: with 5 images, index 0 becomes 4.
			if (currentImgIndex < 0)
			{
				currentImgIndex = arrImages.size() - 1;
			}
			
			viewFlipper.setInAnimation(rightInAnimation);
			viewFlipper.setOutAnimation(rightOutAnimation);
			// Flips before showImage so the image goes into the view that is now in front.
			viewFlipper.showPrevious();
			showImage();
		}
		else
		{
			image.setImageResource(R.drawable.lost_pic_gray);
		}
	}
	
	private void dispalyNextImage()
	{
		ImageView image = (ImageView)viewFlipper.getCurrentView();
		
		if (arrImages != null && arrImages.size() != 0)
		{
			currentImgIndex++;
			// Wraps past the last image back to index 0.
			if (currentImgIndex > arrImages.size() - 1)
			{
				currentImgIndex = 0;
			}
			
			viewFlipper.setInAnimation(leftInAnimation);
			viewFlipper.setOutAnimation(leftOutAnimation);
			viewFlipper.showNext();
			showImage();
		}
		else
		{
			image.setImageResource(R.drawable.lost_pic_gray);
		}
	}
	
	// 自定义一个监听类
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			float x = e2.getX() - e1.getX();
			
			// A positive x means the finger moved right, which shows the previous image; a fling
			// with no horizontal movement changes nothing but is still consumed.
			if (x > 0)
			{
				dispalyPrevImage();
			}
			else if (x < 0)
			{
				dispalyNextImage();
			}
			
			return true;
		}
		
	}
}
