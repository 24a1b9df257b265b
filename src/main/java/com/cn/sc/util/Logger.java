/*
 * Logs under one fixed tag; joining with an empty string turns a null message into the text null.
 */
package com.cn.sc.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "zlds";

	public static void e(String msg) {
		Log.e(TAG, "" + msg);
	}

	public static void i(String msg) {
		Log.i(TAG, "" + msg);
	}

}
