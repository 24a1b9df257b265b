/*
 * Shows a message as a long or a short toast in a single call.
 */
package com.cn.sc.util;

import android.content.Context;
import android.widget.Toast;

public class ToastTool {

	public static void showLongMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

}
