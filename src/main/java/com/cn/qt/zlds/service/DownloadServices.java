/*
 * Downloads an APK on a background thread and hands it to the installer. onStartCommand takes the
 * "path" extra. download streams the file into a pinke folder on external storage and posts
 * progress in 5-point steps to the main thread. Once the file is closed, it runs done, starts the
 * package installer and stops itself for that startId. Subclasses change the url extra,
 * showProgress and done.
 */
package com.cn.qt.zlds.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.cn.qt.zlds.UpdateManagerActivity;
import com.cn.qt.zlds.DownloadDialog.DownloadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载服务：下载APK，在更新页(或更新对话框)显示进度，然后安装
 */
public class DownloadServices extends Service {

	/**
	 * The main-looper handler keeps every view update in showProgress and done on the UI thread;
	 * the download thread only posts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		download(intent.getStringExtra("path"), intent, startId);
		return START_NOT_STICKY;
	}

	/** 下载到pinke目录，每5%显示一次进度，完成后 done() 并安装 */
	protected void download(final String path, final Intent intent, final int startId) {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					// When the length is unknown (-1), percent is never positive, so no progress
					// is posted until done.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					File pathFile = new File(Environment.getExternalStorageDirectory(), "/pinke");
					if (!pathFile.exists()) {
						pathFile.mkdir();
					}
					// The file name is the text after the last "/" of the url, so ".../a/app.apk"
					// becomes pinke/app.apk. An existing file of that name is overwritten.
					final File file = new File(Environment.getExternalStorageDirectory(),
							"/pinke/" + path.substring(path.lastIndexOf("/") + 1));
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					long count = 0;
					int last = 0;
					int read;
					while ((read = is.read(buffer)) != -1) {
						fos.write(buffer, 0, read);
						count += read;
						// For example, length 2000000 and count 110000 give 5, which posts the
						// first update because 5 - 0 >= 5.
						final int percent = (int) (((double) count / length) * 100);
						// last moves only when an update is posted, so steps can skip values, for
						// example 4 to 11.
						if (percent - last >= 5) {
							last = percent;
							handler.post(new Runnable() {
								public void run() {
									showProgress(percent, "已下载" + percent + "%");
								}
							});
						}
					}
					fos.close();
					is.close();
					// done runs before the installer starts, both on the main thread.
					// stopSelf(startId) stops the service only if no later start is pending.
					handler.post(new Runnable() {
						public void run() {
							done(intent);
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							install.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							startActivity(install);
							stopSelf(startId);
						}
					});
				} catch (Exception e) {
					// Any error, such as a bad url or a storage failure, is only logged; no
					// progress, done or install follows.
					Log.e(e.toString(), "下载文件失败");
				}
			}
		}.start();
	}

	protected void done(Intent intent) {
		showProgress(100, "下载完成");
	}

	/** 更新页和更新对话框都可能启动本服务，进度显示在打开的那一个上 */
	protected void showProgress(int percent, String text) {
		if (UpdateManagerActivity.progressBar != null) {
			UpdateManagerActivity.progressBar.setProgress(percent);
			UpdateManagerActivity.downloadText.setText(text);
		}
		if (DownloadDialog.progressBar != null) {
			DownloadDialog.progressBar.setProgress(percent);
			DownloadDialog.downloadText.setText(text);
		}
	}
}
