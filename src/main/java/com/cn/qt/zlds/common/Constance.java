/*
 * Process-wide static state shared by activities and services: the current user, the installed
 * apps' traffic list, the last credentials and login type, and the device id lookup.
 */
package com.cn.qt.zlds.common;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Constance {

	public static User user = new User();

	// 已安装应用的流量列表
	public static List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	// 上次登录/注册的账号密码
	public static String mobile = "";
	public static String password = "";

	// 第三方登录类型
	public static String loginType = "";

	/**
	 * 设备标识（用作imei参数）
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Never returns null; a fixed fallback string stands in when ANDROID_ID is missing.
		return id == null ? "000000000000000" : id;
	}

}
