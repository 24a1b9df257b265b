/*
 * Settings screen. It shows the installed version name, opens the password change screen and
 * checks for updates. The check posts the device id and current version. dataSuccess then compares
 * the server's version string with the local one, and either opens UpdateManagerActivity with the
 * returned flag and path or reports that the app is up to date.
 */
package com.cn.qt.zlds.menu;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.UpdateManagerActivity;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class MySettingActivity extends AjaxActivity implements View.OnClickListener {

	private ImageView mback, mtextLeft;
	private TextView mtitle;
	/**
	 * Stays "" if the package lookup fails; any server version then differs and the update page
	 * opens.
	 */
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);

		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("设置");

		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		aq.id(R.id.setting_version).text("当前版本 " + version);

		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.setting_changepwd).clicked(this);
		aq.id(R.id.setting_update).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		case R.id.setting_changepwd:
			startActivity(new Intent(act, ChangePwdActivity.class));
			break;
		case R.id.setting_update:
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", Constance.getDeviceId(act));
			params.put("version", version);
			ajaxPost(0, "https://www.server.example/xfour" + getString(R.string.version_url), params, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		try {
			// A plain string comparison: any difference opens the update page, even an older
			// server version, such as local "1.2" against server "1.1".
			if (!version.equals(data.getString("version"))) {
				Intent intent = new Intent(act, UpdateManagerActivity.class);
				// A missing "flag" or "path" throws before startActivity, so nothing opens and the
				// error is only printed.
				intent.putExtra("flag", data.getString("flag"));
				intent.putExtra("path", data.getString("path"));
				startActivity(intent);
			} else {
				ToastTool.showShortMsg(act, "已是最新版本");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
