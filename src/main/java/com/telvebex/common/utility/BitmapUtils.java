/*
 * Loads image files as bitmaps, scales them to a target width while keeping the aspect ratio, and
 * writes bitmaps back out as JPEG files.
 */
package com.telvebex.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap getBitmapScaleByWidth(String path, int width) {
		Bitmap bitmap = getBitmap(path);
		if (bitmap == null || width <= 0 || bitmap.getWidth() == 0)
			return bitmap;
		// Integer math truncates: a 1000×750 file at width 400 gives 750*400/1000 = 300, and a
		// very wide image can round down to 0, which the next line raises to 1 pixel.
		int height = bitmap.getHeight() * width / bitmap.getWidth();
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(height, 1), true);
	}

	public static boolean saveBitmapTofile(Bitmap bitmap, String path, int quality) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			} finally {
				// The stream is closed even when compress throws, and any failure, including a bad
				// path, returns false.
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
