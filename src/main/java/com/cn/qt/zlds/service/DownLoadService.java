/*
 * Reuses DownloadServices' download thread for app detail downloads. The url comes from the "url"
 * extra, and progress goes to AppDetailsActivity's static progress bar and text. When the file is
 * written, it shows the install label and reports state 1 for the "appId" extra, before the base
 * class starts the installer.
 */
package com.cn.qt.zlds.service;

import android.content.Intent;
import android.util.Log;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.common.Constance;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情页的下载服务：下载APK到pinke目录，显示进度，上报下载完成(状态1)，然后安装
 */
public class DownLoadService extends DownloadServices {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		download(intent.getStringExtra("url"), intent, startId);
		return START_NOT_STICKY;
	}

	@Override
	protected void showProgress(int percent, String text) {
		// Called on the main thread through the base class handler, so the static views can be
		// touched directly.
		AppDetailsActivity.downloadprogress.setProgress(percent);
		AppDetailsActivity.downloadText.setText(text);
	}

	@Override
	protected void done(Intent intent) {
		// Replaces the base done, so the completion text is not shown and the label reads install
		// instead.
		AppDetailsActivity.downloadText.setText("安装");
		changeTask(intent.getStringExtra("appId"));
	}

	/** 上报下载完成 */
	private void changeTask(String appId) {
		String url = "https://www.appstore.example/xfour" + getString(R.string.change_task_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", appId);
		params.put("imei", Constance.getDeviceId(this));
		params.put("userId", Constance.user.getUserId());
		params.put("state", 1);
		// The reply is only logged; a failed report is not retried and does not stop the install.
		new AQuery(this).ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				Log.e(url, "" + result);
			}
		});
	}
}
