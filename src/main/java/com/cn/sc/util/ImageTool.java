/*
 * Resizes a bitmap to exact dimensions, stretching it when the aspect ratios differ.
 */
package com.cn.sc.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageTool {

	/**
	 * 缩放图片到 w x h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		Matrix matrix = new Matrix();
		// The x and y factors are separate: going from 200x100 to 100x100 scales by 0.5 and 1.0.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

}
