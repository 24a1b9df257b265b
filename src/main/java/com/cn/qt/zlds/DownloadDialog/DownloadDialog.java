/*
 * Shows a modal update prompt that, once confirmed, switches to a progress view and starts
 * DownloadServices with the given path. The constructor stores the context, path and flag before
 * building the layout, because initDialog reads all three. The progress bar and the two text views
 * are static fields, so they always refer to the views of the most recently built dialog.
 */
package com.cn.qt.zlds.DownloadDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.service.DownloadServices;
import com.cn.qt.zlds.wxapi.WXEntryActivity;

public class DownloadDialog extends Dialog {

	private Context context;
	private Button downButton, cancel;
	private RelativeLayout layout1, layout2;
	public static ProgressBar progressBar;
	public static TextView title, downloadText;
	private String path;
	private String buttonFlag;

	public DownloadDialog(Context context, String path, String buttonFlag) {
		super(context, R.style.MyDialogTheme);
		this.context = context;
		this.path = path;
		this.buttonFlag = buttonFlag;
		initDialog();
	}

	public void initDialog() {
		// Taps outside the dialog do not close it, so it ends only through its buttons.
		setCanceledOnTouchOutside(false);
		// Android requires requestWindowFeature to be called before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// "Y" selects the layout with no cancel button. Any other value, including null, uses the
		// second layout and wires up a cancel button.
		if ("Y".equals(buttonFlag)) {
			setContentView(R.layout.activity_update);
		} else {
			setContentView(R.layout.activity_update2);
			cancel = (Button) findViewById(R.id.cancelButton);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WXEntryActivity.class);
					// These flags clear the existing task so that WXEntryActivity becomes the only
					// screen, and the extra marks it as a first start.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("firstStart", true);
					context.startActivity(intent);
					((Activity) context).finish();
					DownloadDialog.this.dismiss();
				}
			});
		}
		title = (TextView) findViewById(R.id.title);
		title.setText("更新公告");
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout1.setVisibility(View.VISIBLE);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout2.setVisibility(View.GONE);
		downButton = (Button) findViewById(R.id.downButton);
		downButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				title.setText("更新中...");
				// Hiding layout1 and showing layout2 replaces the prompt with the progress area
				// before the download starts.
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
				downLoadApk();
			}
		});

	}

	public void downLoadApk() {
		// The progress views are looked up here, after layout2 is visible, and stored in the
		// static fields.
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		downloadText = (TextView) findViewById(R.id.downloadText);

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClass(context, DownloadServices.class);
		intent.putExtra("path", path);
		context.startService(intent);
	}
}
