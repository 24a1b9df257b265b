/*
 * Static helpers: a round-cornered copy of a bitmap, calendars for the first and last day of the
 * current month, and a progress dialog that is shown on creation.
 */
package com.cn.qt.zlds.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Calendar;

public class Util {

	/**
	 * 圆角图片，pixels为圆角半径
	 */
	public static Bitmap getRoundedCornerBitmap(int pixels, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 当月最后一天
	 */
	public static Calendar getDefaultDay() {
		Calendar calendar = Calendar.getInstance();
		// getActualMaximum follows the current month, for example 29 in a leap-year February. The
		// time of day stays at now.
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
		return calendar;
	}

	/**
	 * 当月第一天
	 */
	public static Calendar getFirstDayOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// Only the day changes; hour, minute and second stay at the current time.
		calendar.set(Calendar.DATE, 1);
		return calendar;
	}

	/**
	 * 显示加载框
	 */
	public static Dialog creatLoadingDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		// The dialog is already showing; the caller must dismiss it.
		dialog.show();
		return dialog;
	}

}
