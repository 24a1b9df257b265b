/*
 * Moves an app's task one state on after watching a launch for WATCH_TIME. onStartCommand waits on
 * the main looper, then nextState fetches the app's current state from the detail endpoint. It
 * then posts that state plus one to the change-task endpoint and stops itself for that startId.
 * The two requests are chained callbacks on one AQuery; if the state cannot be read, the service
 * stops without reporting.
 */
package com.cn.qt.zlds.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 激活/试玩任务监听：应用启动后观察一段时间，再把任务改为下一状态(2已安装->3已激活->4已试玩)
 */
public class TaskListenerService extends Service {

	private static final String BASE_URL = "https://www.appstore.example/xfour";

	/** 观察时间 */
	private static final long WATCH_TIME = 3000;

	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appId = intent.getStringExtra("appId");
		// imei comes from the intent, not from Constance.getDeviceId, while userId comes from
		// Constance.user.
		final String imei = intent.getStringExtra("imei");
		Log.i("TaskListenerService", "监听 " + intent.getStringExtra("packageName"));
		handler.postDelayed(new Runnable() {
			public void run() {
				nextState(appId, imei, startId);
			}
		}, WATCH_TIME);
		return START_NOT_STICKY;
	}

	/** 取任务当前状态，上报下一状态 */
	private void nextState(final String appId, final String imei, final int startId) {
		final AQuery aq = new AQuery(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Constance.user.getUserId());
		params.put("appId", appId);
		aq.ajax(BASE_URL + getString(R.string.app_detail_url), params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String result, AjaxStatus status) {
						try {
							// The reply must hold data.appInfo.state. A missing path or a
							// non-number state throws, and the catch stops the service.
							String state = new JSONObject(result).getJSONObject("data")
									.getJSONObject("appInfo").getString("state");
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("appId", appId);
							params.put("imei", imei);
							params.put("userId", Constance.user.getUserId());
							// The next state is the current one plus one, so "2" is reported as 3
							// and "3" as 4.
							params.put("state", Integer.valueOf(state) + 1);
							aq.ajax(BASE_URL + getString(R.string.change_task_url), params,
									String.class, new AjaxCallback<String>() {
										@Override
										public void callback(String url, String result, AjaxStatus status) {
											Log.e(url, "" + result);
											// The service stops once the report returns, whatever
											// the result.
											stopSelf(startId);
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
							stopSelf(startId);
						}
					}
				});
	}
}
