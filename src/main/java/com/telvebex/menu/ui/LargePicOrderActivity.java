/*
 * Full-screen browser for the foods of one small category, starting at the food OrderManager holds
 * as its temporary food. The foods come from FoodInfo.getSaleFood, and currIndex points at the one
 * shown. Swipes on the two images in the ViewFlipper move currIndex one step, and a tap toggles
 * the info panel. The plus and minus buttons change the order through OrderManager. Tapping the
 * quantity opens a number popup whose answer returns through onActivityResult, and order-changed
 * broadcasts refresh the quantity label.
 */
package com.telvebex.menu.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.telvebex.common.utility.StringUtils;
import com.telvebex.menu.bll.OrderManager;
import com.telvebex.menu.common.BroadcastCenter;
import com.telvebex.menu.common.SoundHelper;
import com.telvebex.menu.dal.FoodInfo;
import com.telvebex.menu.ui.pop.PopOneInput;
import com.telvebex.menu.ui.shared.MenuActivityBase;

import java.util.ArrayList;
import java.util.List;

public class LargePicOrderActivity extends MenuActivityBase {

	/**
	 * Food whose quantity is displayed; it starts as the temporary food in OrderManager and
	 * follows currIndex after each updateUI.
	 */
	private FoodInfo currFoodInfo;
	private List<FoodInfo> listData;
	private ImageView imageView;
	private ImageView imageView1;
	private ViewFlipper viewFlipper;
	private Animation rightInAnimation;
	private Animation rightOutAnimation;
	private Animation leftInAnimation;
	private Animation leftOutAnimation;
	private GestureDetector gestureDetector;
	/**
	 * Flipper size in pixels, captured once after the first layout and passed to setLargeImage.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * Position of currFoodInfo in listData; if the starting food is not found, it ends equal to
	 * listData.size().
	 */
	private int currIndex = 0;
	/**
	 * Set on the first global layout, so the size capture and the first updateUI run once rather
	 * than on every layout pass.
	 */
	private boolean flag;
	private TextView tvName;
	private TextView tvDesc;
	private TextView tvQty;
	private LinearLayout layoutFoodInfo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The popup's answer is matched by resultCode. The text is parsed with -1 as the fallback,
		// so empty or non-numeric input, values at or below zero and an unchanged quantity are all
		// ignored. For example, with an old quantity of 2, input "3" calls addFood(food, 3, false)
		// and input "2" does nothing.
		if (OrderManager.RequestCode_EDIT_FoodQTY == resultCode) {
			// Reads back the food that the quantity click handler stored as temporary.
			FoodInfo food = OrderManager.sharedManager().getTmpFoodInfo();
			float qty = StringUtils.parseToFloat(
					PopOneInput.getValue1(data), -1);
			float oldQty = food.getQuantity();
			
			if (qty > 0 && qty != oldQty)
			{
				OrderManager.sharedManager().addFood(food, qty, false);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.large_pic_order);
		
		layoutFoodInfo = (LinearLayout) findViewById(R.id.layoutFoodInfo);
		
		currFoodInfo = OrderManager.sharedManager().getTmpFoodInfo();

		imageView = (ImageView) findViewById(R.id.image1);
		imageView1 = (ImageView) findViewById(R.id.image2);
		tvName = (TextView) findViewById(R.id.tvName);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvQty = (TextView) findViewById(R.id.tvQty);
		tvQty.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Stores the shown food as the temporary food in OrderManager, so onActivityResult
				// knows which food the entered quantity belongs to.
				OrderManager.sharedManager().setTmpFoodInfo(currFoodInfo, false);
				
				PopOneInput.showPopOneNumber(LargePicOrderActivity.this, 
						getString(R.string.tips), 
						getString(R.string.edit_food_qty), 
						tvQty.getText().toString(), 
						OrderManager.RequestCode_EDIT_FoodQTY);
			}
		});
		updateQty();
		
		if (currFoodInfo != null) {
			initAnimate();
			FoodInfo foodInfo = new FoodInfo();
			// Linear scan by FoodNo. Each non-matching food before the match adds one to
			// currIndex, so a match at the third entry leaves currIndex at 2.
			listData = foodInfo.getSaleFood(currFoodInfo.SmallCatNo);
			for (FoodInfo info : listData) {
				if (currFoodInfo.FoodNo.equals(info.FoodNo)) {
					break;
				} else {
					currIndex = currIndex + 1;
				}
			}

			// Size of the flipper is only known after the first layout pass
			ViewTreeObserver vto = viewFlipper.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (!flag) {
						flag = true;
						viewWidth = viewFlipper.getWidth();
						viewHeight = viewFlipper.getHeight();
						updateUI();
					}
				}
			});
		} else {
			// Without a starting food the list stays empty, no gestures are attached and both
			// flipper images show the missing-picture drawable.
			listData = new ArrayList<FoodInfo>();
			imageView.setImageDrawable(getResources().getDrawable(
					R.drawable.lost_pic));
			imageView1.setImageDrawable(getResources().getDrawable(
					R.drawable.lost_pic));
		}
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent, String progress, String broadcast) {
		super.onReceiveBroadcast(context, intent, progress, broadcast);
		// Quantities can change from elsewhere, so the label is refreshed on each order-changed
		// broadcast.
		if (broadcast.equals(BroadcastCenter.kBroadcastOrderChanged))
		{
			updateQty();
		}
	}
	
	public void addOne(View view) {
		// Without a current food in listData there is nothing to add or remove.
		if (currIndex >= listData.size()) return;
		FoodInfo food = listData.get(currIndex);
		OrderManager.sharedManager().addFood(food);
	}

	/**
	 * Removes by the FoodNo of the food at currIndex, with the same bounds guard as addOne.
	 */
	public void removeOne(View view) {
		if (currIndex >= listData.size()) return;
		FoodInfo food = listData.get(currIndex);
		OrderManager.sharedManager().removeFood(food.FoodNo);
	}
	
	private void updateQty() {
		tvQty.setText(OrderManager.sharedManager().getDisplayFoodQty(currFoodInfo));
	}

	/**
	 * Loads the four slide animations and routes touches on both images to one GestureDetector.
	 * The listeners return true so the detector receives every event of a gesture, not just the
	 * down event.
	 */
	private void initAnimate() {
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		leftInAnimation = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnimation = AnimationUtils
				.loadAnimation(this, R.anim.right_out);
		MyGestureListener gestureListener = new MyGestureListener();

		gestureDetector = new GestureDetector(this, gestureListener);

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		imageView1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Takes whichever image the flipper now shows, loads the food at currIndex into it at the
	 * measured size, then rewrites the name, remark and quantity. The name line is the food name
	 * followed by its cell content in full-width parentheses.
	 */
	private void updateUI() {
		ImageView image = (ImageView) viewFlipper.getCurrentView();
		currFoodInfo = listData.get(currIndex);
		currFoodInfo.setLargeImage(image, viewWidth, viewHeight);
		tvName.setText(currFoodInfo.FoodName + "（" + 
				currFoodInfo.getCellDisplayContent() + "）");
		tvDesc.setText(currFoodInfo.Remark);
		updateQty();
	}

	/**
	 * Steps back one food. At index 0 the decrement is undone and a tip is shown instead of
	 * flipping; otherwise the right-side animations play with showPrevious before updateUI
	 * redraws.
	 */
	private void dispalyPrevImage() {
		currIndex -= 1;
		if (currIndex < 0) {
			currIndex = 0;
			showShortTips(R.string.no_more);
			return;
		}
		SoundHelper.getInstance().playTurnLeftSound();
		viewFlipper.setInAnimation(rightInAnimation);
		viewFlipper.setOutAnimation(rightOutAnimation);
		viewFlipper.showPrevious();
		updateUI();
	}

	/**
	 * Steps forward one food. With 5 foods and currIndex 4, the increment gives 5, which is
	 * undone, and a tip is shown; otherwise the left-side animations play with showNext.
	 */
	private void dispalyNextImage() {
		currIndex += 1;
		if (currIndex > listData.size() - 1) {
			currIndex -= 1;
			showShortTips(R.string.no_more);
			return;
		}
		SoundHelper.getInstance().playTurnRightSound();
		viewFlipper.setInAnimation(leftInAnimation);
		viewFlipper.setOutAnimation(leftOutAnimation);
		viewFlipper.showNext();
		updateUI();
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) 
		{
			// A tap on the picture toggles the panel holding the name, remark and quantity;
			// INVISIBLE keeps its layout space.
			if (layoutFoodInfo.getVisibility() == View.VISIBLE)
			{
				layoutFoodInfo.setVisibility(View.INVISIBLE);
			}
			else
			{
				layoutFoodInfo.setVisibility(View.VISIBLE);
			}
			
			return super.onSingleTapConfirmed(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Only the horizontal distance counts: a rightward fling (positive x) shows the
			// previous food, a leftward one shows the next, and a zero horizontal distance does
			// nothing. Velocity is not checked.
			float x = e2.getX() - e1.getX();
			if (x > 0) {
				dispalyPrevImage();
			} else if (x < 0) {
				dispalyNextImage();
			}
			return true;
		}
	}
}
