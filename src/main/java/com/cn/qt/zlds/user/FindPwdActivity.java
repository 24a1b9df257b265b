/*
 * Collects a phone number for password recovery, posts it with the device id, and acts on the
 * server's JSON reply. onCreate sets up the header bar and routes clicks to onClick. The submit
 * branch copies the number into Constance.mobile, checks it, and sends request id 0, which success
 * handles. A "200" result opens LoginActivity with newRegister set. Any other result shows the
 * reply's desc text. The right header item switches to registration.
 */
package com.cn.qt.zlds.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class FindPwdActivity extends AjaxActivity implements View.OnClickListener {

	private ImageView mback;
	private TextView mtitle;
	private TextView mtextright;
	private ImageView mtextLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("忘记密码");
		mtextright = (TextView) findViewById(R.id.textRight);
		mtextright.setVisibility(View.VISIBLE);
		mtextright.setText("注册");
		initview();

	}

	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.textRight).clicked(this);
		aq.id(R.id.find_repwd).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交找回密码
		case R.id.find_repwd:
			String mobile = aq.id(R.id.find_pwd).getEditText().getText()
					.toString().trim();
			// The number is copied into the shared Constance.mobile before it is validated, so
			// even a rejected entry is what LoginActivity later prefills into its phone field.
			Constance.mobile = mobile;
			// Only the length is checked, so "1380013800" (10 characters) is rejected while any 11
			// characters pass.
			if (mobile.length() != 11) {
				Toast.makeText(act, "输入的手机号码格式不正确！", Toast.LENGTH_SHORT).show();
				return;
			}
			String imei = Constance.getDeviceId(act);
			String url = "https://www.app-server.example/xfour" + getString(R.string.find_pwd_url);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", mobile);
			params.put("imei", imei);
			// Id 0 is the key that success switches on, so case 0 there handles this reply.
			ajaxPost(0, url, params, null);
			break;
		case R.id.textLeft:
			finish();
			break;
		// 注册
		case R.id.textRight:
			Intent intent = new Intent(act, RegisterActivity.class);
			startActivity(intent);
			finish();
			break;

		}
	}

	@Override
	public void success(int ajaxId, String result) {
		switch (ajaxId) {
		case 0: // 忘记密码
			String desc = "";
			String code = "";
			try {
				JSONObject data = new JSONObject(result);
				desc = data.getString("desc");
				code = data.getString("result");
				if (code == "200" || code.equals("200")) {
					Toast.makeText(act, "亲，现在开始发送密码到你的手机了哟", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(act, LoginActivity.class);
					// With newRegister true, LoginActivity.initdata keeps the Constance prefill
					// instead of overwriting the fields with the stored user's mobile and
					// password.
					intent.putExtra("newRegister", true);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(act, desc, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not JSON, or lacks "desc" or "result", makes getString throw; it
				// is only printed, and the user sees no message.
				e.printStackTrace();
			}
			break;

		}
	}

	public boolean isMobile(String mobile) {
		Pattern p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

}
