/*
 * Renders rows of a downloadable-app task list and moves each task through download, install and
 * launch. creatView picks each row button's label and click action from the row's "state" and
 * "completeState" strings. A download click starts downFile on a background thread. It writes the
 * file into external storage's "pinke" folder and sends progress messages to handler, which
 * updates that row's views and, on completion, reports state 1 through ajaxPost. An installed
 * package found while a row is bound reports state 2. Server replies arrive in dataCallback, which
 * only logs them.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.OtherLoginBindingActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.list.AppListActivity;
import com.cn.qt.zlds.service.TaskListenerService;
import com.cn.sc.adapter.CommonBaseAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.ToastTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppListAdapter extends CommonBaseAdapter {
	/**
	 * Holds the result of the installed-package lookup in creatView. It is shared by all rows and
	 * overwritten on each bind, so it is only meaningful right after that lookup.
	 */
	PackageInfo packageInfo;

	public AppListAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View convertView,
			ViewGroup parent) {

		// Kept final so the click listeners below can hide the button and reveal the progress area
		// of this same row.
		final AQuery aq = new AQuery(convertView);
		aq.id(R.id.applist_icon).image(
				"http://www.app.example/xfour/" + listMap.get(position).get("logo").toString(),
				true, true, 0, 0);
		aq.id(R.id.applist_name).text(
				listMap.get(position).get("name").toString());
		aq.id(R.id.applist_info).text(
				listMap.get(position).get("rewardExplanation").toString());
		aq.id(R.id.app_desc).text(listMap.get(position).get("subHead").toString());

		final String completeState = listMap.get(position).get("completeState")
				.toString(); // 传过来的值
		final String packageName = listMap.get(position).get("packageName")
				.toString(); // 程序包名包名
		// The progress bar and text view go into downFile, which sends them back inside handler
		// messages so the updates land on this row's views.
		final ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.applist_downloadprogress);

		final TextView textview = (TextView) convertView
				.findViewById(R.id.applist_downloadText);

		// An empty state means the task has not started, and the button starts a download, but
		// only for a logged-in user.
		if (listMap.get(position).get("state").toString().equals("")) {
			aq.id(R.id.applist_download).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A null or empty mobile number counts as not logged in, and the user is sent
					// to the login binding screen instead of downloading.
					if (Constance.user.getMobile() == null
							|| "".equals(Constance.user.getMobile())) {
						Toast.makeText(context, "请先登录再下载应用哦", Toast.LENGTH_SHORT)
								.show();

						Intent intent = new Intent(context,
								OtherLoginBindingActivity.class);
						context.startActivity(intent);

					} else {

						aq.id(R.id.applist_download).gone(); // 下载按钮隐藏
						aq.id(R.id.applist_showProgress).visible(); // 进度条显示

						// The download path comes from the row's "downUrl"; downFile names the
						// local file after the text following its last '/'.
						final String url = "https://www.app.example/xfour/"
								+ listMap.get(position).get("downUrl")
										.toString();
						downFile(url, textview, progressBar, position);
					}

				}
			});

		} else if (listMap.get(position).get("state").toString().equals("1")) {

			// State 1 means downloaded. If completeState is also "1", the row shows the reward as
			// earned and the button downloads again; otherwise the installed check below decides
			// the label.
			if (completeState == "1" || completeState.equals("1")) {

				aq.id(R.id.applist_download).text("已赚取")
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								aq.id(R.id.applist_download).gone(); // 下载按钮隐藏
								aq.id(R.id.applist_showProgress).visible(); // 进度条显示

								final String url = "https://www.app.example/xfour/"
										+ listMap.get(position).get("downUrl")
												.toString();
								downFile(url, textview, progressBar, position);

							}
						});

			} else {
				try {

					// getPackageInfo throws NameNotFoundException when the package is absent, and
					// the catch turns that into a null packageInfo.
					packageInfo = context.getPackageManager().getPackageInfo(
							packageName, 0);

				} catch (PackageManager.NameNotFoundException e) {
					packageInfo = null;
					e.printStackTrace();
				}
				if (packageInfo != null) { // 可以判定这个程序已安装
					System.out.println("可以判定这个程序已安装，post状态2");
					// This post runs every time the row is bound while the package is installed,
					// reporting state 2 with the row's appId, the device id and the user id.
					String imei = Constance.getDeviceId(context);
					String url = "https://www.app.example/xfour"
							+ context.getString(R.string.change_task_url);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("appId", listMap.get(position).get("appId")
							.toString());
					Log.i("应用ID", listMap.get(position).get("appId").toString());
					params.put("imei", imei);
					params.put("userId", Constance.user.getUserId());
					params.put("state", 2);
					ajaxPost(0, url, params, null); // post发送，url，参数，然后更改状态为安装完，

				} else {

					System.out.println("没有安装，执行没有安装的操作！");

					aq.id(R.id.applist_download).text("已下载")
							.clicked(new View.OnClickListener() { // 点击安装应用

								@Override
								public void onClick(View v) {
									// Rebuilds the path that downFile wrote to from external
									// storage, "pinke" and the last segment of downUrl, so a
									// downUrl of "apk/game.apk" maps to pinke/game.apk; the two
									// path rules must change together.
									String fileName = Environment
											.getExternalStorageDirectory()
											+ "/pinke/"
											+ listMap
													.get(position)
													.get("downUrl")
													.toString()
													.substring(
															listMap.get(
																	position)
																	.get("downUrl")
																	.toString()
																	.lastIndexOf(
																			"/") + 1);
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setAction(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(
											fileName)),
											"application/vnd.android.package-archive");
									context.startActivity(intent);
									AppListActivity.commonListView.refresh();
								}
							});

				}
			}
		} else if (listMap.get(position).get("state").toString().equals("2")) {

			// State 2 means installed but not yet activated. The button launches the app and
			// starts TaskListenerService with the package name, appId and device id.
			if (completeState == "2" || completeState.equals("2")) { // 如果已赚取
				aq.id(R.id.applist_download).text("已赚取")
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								aq.id(R.id.applist_download).gone(); // 下载按钮隐藏
								aq.id(R.id.applist_showProgress).visible(); // 进度条显示

								final String url = "https://www.app.example/xfour/"
										+ listMap.get(position).get("downUrl")
												.toString();
								downFile(url, textview, progressBar, position);
							}
						});

			}

			else {
				aq.id(R.id.applist_download).text("去激活")
						.clicked(new View.OnClickListener() { // 去激活按钮点击事件

							@Override
							public void onClick(View v) {

								// getLaunchIntentForPackage returns null for a package with no
								// launchable activity, which leads to the not-found message.
								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(packageName);
								Intent i = new Intent(context,
										TaskListenerService.class);
								i.putExtra("packageName",
										packageName);
								i.putExtra("appId", listMap
										.get(position).get("appId").toString());
								i.putExtra("imei",
									Constance.getDeviceId(context));

								if (intent != null && i != null) {
									context.startActivity(intent);
									context.startService(i);
									
								} else {
									ToastTool.showLongMsg(context, "找不到该应用");
								}

							}
						});

			}
		} else if (listMap.get(position).get("state").toString().equals("3")) {

			// State 3 offers a trial run with the same app launch and service start as state 2,
			// but nothing is shown when the app cannot be launched.
			if (completeState == "3" || completeState.equals("3")) {
				aq.id(R.id.applist_download).text("已赚取")
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								aq.id(R.id.applist_download).gone(); // 下载按钮隐藏
								aq.id(R.id.applist_showProgress).visible(); // 进度条显示

								final String url = "https://www.app.example/xfour/"
										+ listMap.get(position).get("downUrl")
												.toString();
								downFile(url, textview, progressBar, position);

							}
						});

			} else {

				aq.id(R.id.applist_download).text("去试玩")
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = context.getPackageManager()
										.getLaunchIntentForPackage(packageName);

								Intent i = new Intent(context,
										TaskListenerService.class);
								i.putExtra("packageName",
										packageName);
								i.putExtra("appId", listMap
										.get(position).get("appId").toString());
								i.putExtra("imei",
									Constance.getDeviceId(context));

								if (intent != null && i != null) {
									context.startService(i);
									context.startActivity(intent);
								}
							}
						});

			}

		} else if (listMap.get(position).get("state").toString().equals("4")) {
			// In state 4 the button only shows a label and gets no click listener, unless
			// completeState marks the reward as earned.
			if (completeState == "4" || completeState.equals("4")) {

				aq.id(R.id.applist_download).text("已赚取")
						.clicked(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								aq.id(R.id.applist_download).gone(); // 下载按钮隐藏
								aq.id(R.id.applist_showProgress).visible(); // 进度条显示

								final String url = "https://www.app.example/xfour/"
										+ listMap.get(position).get("downUrl")
												.toString();
								downFile(url, textview, progressBar, position);

							}
						});
			} else {

				aq.id(R.id.applist_download).text("已试玩");

			}

		}

		return convertView;
	}

	private void downFile(final String url, final TextView textview,
			final ProgressBar progressBar, final int position) {
		// Network and file work run on a new thread, and views are changed only through handler
		// messages handled on the handler's own thread.
		new Thread() {
			public void run() {
				int downloadPercent = 0;
				boolean cancelUpdate = false;
				File tmpFile = null;
				Log.e("xxxxxxxxx", url.toString());
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response = httpclient
							.execute(get);
					HttpEntity entity = response.getEntity();

					// The content length drives the percentage. When the server omits it, the
					// length is negative, so percent stays below zero and no progress messages are
					// sent.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();

					if (is != null) {
						File pathFile = new File(
								Environment.getExternalStorageDirectory(),
								"/pinke");
						// Creates the download folder only when it is not already there.
						if (!pathFile.exists() && !pathFile.isDirectory()) {
							pathFile.mkdir();
						}
						tmpFile = new File(
								Environment.getExternalStorageDirectory(),
								"/pinke/" + url.substring(url.lastIndexOf("/") + 1));
						Log.e("xxxxxxxxx", tmpFile.toString());

						// Any earlier file with the same name is removed, so the download starts
						// from an empty file.
						if (tmpFile.exists()) {
							tmpFile.delete();
						}
						tmpFile.createNewFile();
						BufferedInputStream bis = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(tmpFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						long count = 0;
						int percent = 0;
						byte[] buffer = new byte[1024];
						int read;
						while ((read = bis.read(buffer)) != -1 && !cancelUpdate) {
							bos.write(buffer, 0, read);
							count += read;
							// Progress is reported in steps of at least five points. With a length
							// of 2,000,000, reading 100,000 bytes gives a percent of 5, which
							// sends the messages and moves the baseline to 5.
							percent = (int) (((double) count / length) * 100);
							// 每下载完成5%就通知更新下载进度
							if (percent - downloadPercent >= 5) {
								downloadPercent = percent;
								Log.e("download", "已下载" + downloadPercent + "%");
								// Each step sends two messages, what 3 for the progress bar and
								// what 2 for the text, each carrying the view as obj and the
								// percent as arg1.
								Message pmsg = handler.obtainMessage(3,
										downloadPercent, 0, progressBar);
								handler.sendMessage(pmsg);

								Message tsmsg = handler.obtainMessage(2,
										downloadPercent, 0, textview);
								handler.sendMessage(tsmsg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						bis.close();
					}

					if (!cancelUpdate) {
						Log.e("download", "已下载");
						Message msg = handler.obtainMessage(4, textview); // 修改显示的状态
						msg.arg1 = position; // 直接将position，就是传入进去position的这个值
						handler.sendMessage(msg);

						Log.e("xxxxxxxxx", tmpFile.toString());
						// The installer is started from the download thread right after the
						// completion message is queued.
						install(tmpFile, context);
					} else {
						tmpFile.delete();
					}
				} catch (ClientProtocolException e) {
					// Failures are only logged; the row keeps its progress area showing and no
					// completion message is sent.
					Log.e(e.toString(), "下载更新文件失败");
				} catch (IOException e) {
					Log.e(e.toString(), "下载更新文件失败");
				} catch (Exception e) {
					Log.e(e.toString(), "下载更新文件失败");
				}
			}
		}.start();
	}

	private void install(File filePath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(filePath),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * The handler is bound to the looper of the thread that constructed the adapter. Message codes
	 * 2, 3 and 4 update the text, update the progress bar and handle completion.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:

				TextView tView = (TextView) msg.obj;
				tView.setText("已下载" + msg.arg1 + "%");

				break;
            // 更新进度条
			case 3:
				ProgressBar progressBar = (ProgressBar) msg.obj;
				progressBar.setProgress(msg.arg1);
				break;
			// 下载完成
			case 4:
				TextView tv = (TextView) msg.obj;
				tv.setText("安装");
				// Completion refreshes the list through the activity's static list view, then
				// reports state 1 for the row whose position arrived in arg1.
				AppListActivity.commonListView.refresh();

				String imei = Constance.getDeviceId(context);
				String url = "https://www.app.example/xfour"
						+ context.getString(R.string.change_task_url);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("appId", listMap.get(msg.arg1).get("appId")
						.toString());
				params.put("imei", imei);
				params.put("userId", Constance.user.getUserId());
				params.put("state", 1);
				ajaxPost(0, url, params, null);

				break;

			}
		}
	};

	/**
	 * Posts params through AQuery, with optional headers where null means none. weakHandler
	 * delivers the reply to dataCallback by name, so that method must stay public with its current
	 * signature.
	 */
	public void ajaxPost(final int ajaxId, String url,
			Map<String, Object> params, Map<String, String> headers) {
		Log.i(url + ":params:", params.toString());
		AjaxCallback<String> cb = new AjaxCallback<String>();
		cb.url(url).params(params).type(String.class)
				.weakHandler(this, "dataCallback");
		if (headers != null) {
			for (String key : headers.keySet()) {
				cb.header(key, headers.get(key).toString());
			}
		}
		AQuery aq = new AQuery(context);
		aq.ajax(cb);
	}

	/**
	 * Receives each ajaxPost reply and only logs the url together with the response body.
	 */
	public void dataCallback(String url, String response, AjaxStatus status) {

		Log.e("", url + response);
	}

}
