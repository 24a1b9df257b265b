package com.cn.qt.zlds.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.common.Constance;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情页的下载服务：下载APK到pinke目录，显示进度，上报下载完成(状态1)，然后安装
 */
public class DownLoadService extends Service {

	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("url");
		final String appId = intent.getStringExtra("appId");
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File pathFile = new File(Environment.getExternalStorageDirectory(), "/pinke");
					if (!pathFile.exists()) {
						pathFile.mkdir();
					}
					final File file = new File(Environment.getExternalStorageDirectory(),
							"/pinke/" + url.substring(url.lastIndexOf("/") + 1));
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					long count = 0;
					int last = 0;
					int read;
					while ((read = is.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
						count += read;
						final int precent = (int) (((double) count / length) * 100);
						// 每下载完成5%就更新进度
						if (precent - last >= 5) {
							last = precent;
							handler.post(new Runnable() {
								public void run() {
									AppDetailsActivity.downloadprogress.setProgress(precent);
									AppDetailsActivity.downloadText.setText("已下载" + precent + "%");
								}
							});
						}
					}
					fos.close();
					is.close();
					handler.post(new Runnable() {
						public void run() {
							AppDetailsActivity.downloadText.setText("安装");
							changeTask(appId);
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							startActivity(install);
							stopSelf(startId);
						}
					});
				} catch (Exception e) {
					Log.e(e.toString(), "下载文件失败");
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** 上报下载完成 */
	private void changeTask(String appId) {
		String url = "http://www.appstore.example/xfour" + getString(R.string.change_task_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appId", appId);
		params.put("imei", Constance.getDeviceId(this));
		params.put("userId", Constance.user.getUserId());
		params.put("state", 1);
		new AQuery(this).ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				Log.e(url, "" + result);
			}
		});
	}
}
