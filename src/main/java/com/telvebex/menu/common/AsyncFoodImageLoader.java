/*
 * Loads per-food thumbnails of a requested width and hands them to a callback without blocking the
 * caller. loadBitmap first checks an in-memory map of soft references keyed by the thumbnail path,
 * and on a live hit calls back at once on the caller's own thread. On a miss it runs doWork on a
 * pool of three threads, optionally stores the result in the map, then posts the callback through
 * a Handler created with the loader. doWork reads a thumbnail already saved on disk, or scales the
 * large picture and saves the result for later calls.
 */
package com.telvebex.menu.common;

import android.graphics.Bitmap;
import android.os.Handler;

import com.telvebex.common.utility.BitmapUtils;
import com.telvebex.menu.bll.AppStorageHelper;
import com.telvebex.menu.dal.FoodInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncFoodImageLoader 
{
	
    /**
     * Pool threads write this map while the calling thread reads it, hence the synchronized
     * wrapper. Soft references let the garbage collector reclaim bitmaps under memory pressure; a
     * cleared entry stays in the map until it is overwritten or clearCache runs.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    private ExecutorService executorService = Executors.newFixedThreadPool(3); //定长线程池(3)
    
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the loader, so the loader must be created on a thread that has one, and every asynchronous
     * callback runs on that thread.
     */
    private final Handler handler = new Handler();
    
    public interface ImageCallback 
    {
         public void imageLoaded(Bitmap imageDrawable);
    }
    
    public void clearCache() 
    {	
        imageCache.clear();
    }
    
    /**
     * 根据 foodInfo 加载大图片，创建一个小图片，将其返回到回调函数ImageCallback里
     * 小图片将会存到SdCard和缓冲里
     * 
     * 先查找Cache里是否有对应的小图片，没有则查找SdCard里是否有对应小图片
     * 没有则从大图片创建小图片，创建后保存到SdCard和缓冲里；采用异步操作
     * @param foodInfo
     * @param creatSize : 小图片的宽度
     * @param cache
     * @param callback : ImageCallback 
     */
    public void loadBitmap(final FoodInfo foodInfo, final int creatSize, final boolean cache, final ImageCallback callback) 
    {
    	// The key includes the width, so each size is cached separately: FoodNo "A01" at width 120
    	// gives foodPicSmall + "A01-120.jpg".
    	final String sPath = AppStorageHelper.foodPicSmall + foodInfo.FoodNo + "-" + creatSize + ".jpg";
        if (cache && imageCache.containsKey(sPath)) 
        {
            SoftReference<Bitmap> softRefBitmap = imageCache.get(sPath);
            // An entry whose bitmap was already reclaimed falls through to a reload, as does a
            // cached null result.
            if (softRefBitmap.get() != null) 
            {
                callback.imageLoaded(softRefBitmap.get());
                return;
            }
        }
        
        // Only cache misses reach this point, so the callback arrives later on the handler's
        // thread rather than synchronously.
        executorService.submit(new Runnable() 
        {
        	
            public void run() 
            {
                try 
                {
                    final Bitmap image = doWork(foodInfo, creatSize);
                    // A null result from doWork is stored as well, as a reference to null, and the
                    // next call reloads it.
                    if (cache) 
                        imageCache.put(sPath, new SoftReference<Bitmap>(image));
                    
                    handler.post(new Runnable() 
                    {
                        public void run() 
                        {
                            callback.imageLoaded(image);
                        }
                    });
                } 
                catch (Exception e) 
                {
                    // On an exception the callback gets null, on the handler's thread as well.
                    handler.post(new Runnable() 
                    {
                        public void run() 
                        {
                            callback.imageLoaded(null);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 根据 foodInfo 加载大图片，创建一个小图片
     * 小图片将会存到SdCard里
     * 
     * 先查找SdCard里是否有对应小图片，没有则从大图片创建小图片，创建后保存到SdCard里
     * @param foodInfo
     * @param creatSize : 小图片的宽度
     * 
     * @return 小图片bitmap，无法获得时返回null
     */
    protected Bitmap doWork(FoodInfo foodInfo, int creatSize)
    {
    	// This must build the same path as loadBitmap, or the memory cache key and the file on
    	// disk would refer to different images.
    	String sPath = AppStorageHelper.foodPicSmall + foodInfo.FoodNo + "-" + creatSize + ".jpg";
        String bPath = AppStorageHelper.foodPicBig + foodInfo.FoodNo + ".jpg";
        
        Bitmap mBitmap = null;
        
        File imageFile = new File(sPath);
		if (imageFile.exists()) 
		{
			//如果对应尺寸的图片已经存在，直接返回
			mBitmap = BitmapUtils.getBitmap(sPath);
		}
		else 
		{
			File imageFile2 = new File(bPath);
			if (imageFile2.exists()) 
			{ 	
				// The large picture is scaled to the requested width.
				mBitmap = BitmapUtils.getBitmapScaleByWidth(bPath, creatSize);
				// The thumbnail is saved only when scaling produced a bitmap, so the next call
				// with this size takes the file branch above.
				if (mBitmap != null) 
					BitmapUtils.saveBitmapTofile(mBitmap, sPath, 80);
			}
			
			//如果大图片也不存在，则直接返回null
		}
        
        // The result is null when neither the thumbnail nor the large picture exists, or when
        // decoding yields nothing.
        return mBitmap;
    }
    
}
