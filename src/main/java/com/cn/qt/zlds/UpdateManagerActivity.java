/*
 * Shows an update notice and, when the user chooses to download, switches to a progress view and
 * starts DownloadServices with the package path from the launching intent. The flag extra picks
 * the layout: "Y" gives one without a cancel button, and anything else adds a cancel button that
 * returns to WXEntryActivity. The progress views and the activity itself are published in static
 * fields so other code can reach them while this screen exists, and onDestroy clears them.
 */
package com.cn.qt.zlds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.qt.zlds.service.DownloadServices;
import com.cn.qt.zlds.wxapi.WXEntryActivity;
import com.cn.sc.activity.AjaxActivity;

public class UpdateManagerActivity extends AjaxActivity {

	/**
	 * Set in onCreate and again in downLoadApk, and null after the registered instance is
	 * destroyed, so a reader has to allow for null.
	 */
	public static ProgressBar progressBar;
	public static TextView downloadText;
	public static TextView title;
	private RelativeLayout layout1;
	private RelativeLayout layout2;
	public static Activity updateActivity;
	private Button cancel;
	// 是否强制更新
	private String flag;
	private Button downButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The flag extra is required here, since getStringExtra returns null when it is absent.
		flag = getIntent().getStringExtra("flag").toString().trim();
		if ("Y".equals(flag)) {
			setContentView(R.layout.activity_update);

		} else {
			// N 可以取消
			setContentView(R.layout.activity_update2);
			cancel = (Button) this.findViewById(R.id.cancelButton);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UpdateManagerActivity.this, WXEntryActivity.class);
					// CLEAR_TOP removes activities above an existing WXEntryActivity, and
					// firstStart is passed to it as true.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("firstStart", true);
					startActivity(intent);
					UpdateManagerActivity.this.finish();
				}
			});
		}

		title = (TextView) this.findViewById(R.id.title);
		title.setText("更新公告");

		layout1 = (RelativeLayout) this.findViewById(R.id.layout1);
		layout1.setVisibility(View.VISIBLE);

		layout2 = (RelativeLayout) this.findViewById(R.id.layout2);
		layout2.setVisibility(View.GONE);

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		downloadText = (TextView) this.findViewById(R.id.downloadText);

		downButton = (Button) this.findViewById(R.id.downButton);
		// 下载
		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				title.setText("更新中...");
				UpdateManagerActivity.this.layout1
						.setVisibility(View.GONE);
				UpdateManagerActivity.this.layout2
						.setVisibility(View.VISIBLE);
				downLoadApk();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 下载服务不再把进度写到关闭了的界面上
		if (updateActivity == this) {
			progressBar = null;
			downloadText = null;
			title = null;
			updateActivity = null;
		}
	}

	public void downLoadApk() {
		// Re-reads the views so the static fields point at this instance's layout before the
		// service starts.
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		downloadText = (TextView) this.findViewById(R.id.downloadText);
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(this, DownloadServices.class);
		// The path extra is likewise required, as it is read without a null check.
		i.putExtra("path", getIntent().getStringExtra("path").toString()
				.trim());

		this.startService(i);
	}

}
