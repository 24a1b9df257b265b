/*
 * Runs the second registration step with the mobile, val_code and password passed in the starting
 * Intent. On creation it posts a send-code request (id 0) and starts a 60-second countdown that
 * blocks the resend button. Confirm needs the agreement flag and a 6-character code, and posts a
 * check (id 1). A "200" reply to that calls ajaxGetPwd, which posts the registration (id 2). A
 * "200" on that final reply logs the user in through Constance.user, saves mobile and password
 * under "oneKeyLogin", and opens IndexTabActivity. Requests 1 and 2 therefore always run in that
 * order, while request 0 can repeat.
 */
package com.cn.qt.zlds.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.IndexTabActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册验证码确认界面
 */
public class ReceiveActivity extends AjaxActivity implements View.OnClickListener {

	private ImageView mback;
	private TextView mtitle;
	private ImageView mImageLeft;
	private String mobile = "";
	private String val_code = "";
	private String password = "";
	/**
	 * Counts 60000 ms in 1000 ms steps; created in onCreate before initdata starts it.
	 */
	private TimeCount time;
	/**
	 * Mirrors the agreement checkbox. It starts true, so confirm is allowed until the box is first
	 * toggled, whatever state the box shows initially.
	 */
	public boolean flag = true;
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive);
		time = new TimeCount(60000, 1000);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);

		mImageLeft = (ImageView) findViewById(R.id.textLeft);
		mImageLeft.setVisibility(View.VISIBLE);

		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("赚流大师注册");

		// 接收注册界面输入的信息
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		val_code = intent.getStringExtra("val_code");
		// The password arrives under the key "register_passcode", not "password".
		password = intent.getStringExtra("register_passcode");
		initview();
		initdata();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further onTick and onFinish calls, which would otherwise keep updating
		// this screen's button after it is destroyed.
		time.cancel();
	}

	private void initview() {
		// 绑定监听器
		aq.id(R.id.confirmation_register_btn).clicked(this);// 确认注册提交
		aq.id(R.id.confirmation_register_time).clicked(this);// 重新验证
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.receive_agreement).clicked(this);
		final CheckBox agreement = (CheckBox) findViewById(R.id.receive_read);
		agreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							flag = true;
						} else {
							flag = false;
						}
					}
				});
	}

	private void initdata() {
		// Appending "" makes a missing mobile extra display as the text null instead of failing.
		aq.id(R.id.confirmation_register_phone).text(mobile + "");
		String imei = Constance.getDeviceId(act);
		String url = "https://www.app-server.example/xfour" + getString(R.string.check_code_send_url); // 获取url
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("randomnum", val_code);
		params.put("imei", imei);

		// A code is requested on every creation of this screen, and the countdown starts right
		// after the request is sent.
		ajaxPost(0, url, params, null);
		// 开始计时
		time.start();
	}

	/**
	 * Called only from success case 1. It reads the code field again at call time, so it sends
	 * whatever the field holds when the check reply arrives.
	 */
	private void ajaxGetPwd() {
		// 提交注册
		String code = aq.id(R.id.confirmation_register_code).getEditText()
				.getText().toString().trim();
		String imei = Constance.getDeviceId(act);
		String url = "https://www.app-server.example/xfour" + getString(R.string.register_url); // 获取url
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("imei", imei);
		params.put("password", password);
		params.put("channelId", "YOUR_CHANNEL_ID");
		params.put("code", code);
		ajaxPost(2, url, params, null);
	}

	/**
	 * 按钮点击监听
	 */
	@Override
	public void onClick(View v) {
		String imei = Constance.getDeviceId(act);
		switch (v.getId()) {
		// 点击重新验证按钮
		case R.id.confirmation_register_time:
			String url = "https://www.app-server.example/xfour" + getString(R.string.check_code_send_url); // 获取url
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("mobile", mobile);
			param.put("randomnum", val_code);
			param.put("imei", imei);

			ajaxPost(0, url, param, null);
			// 开始计时
			time.start();
			break;
		// 点击查看服务协议
		case R.id.receive_agreement:
			Intent intent = new Intent(act,
					RegisterAgreementActivity.class);
			startActivity(intent);
			break;
		// 确认注册
		case R.id.confirmation_register_btn:
			if (flag) {
				String code = aq.id(R.id.confirmation_register_code)
						.getEditText().getText().toString().trim();

				// Empty input is rejected first, then any length other than 6: "12345" is refused,
				// "123456" is sent.
				if (code == "" || code.equals("")) {
					Toast.makeText(act, "验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (code.length() != 6) {
					Toast.makeText(act, "输入验证码格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				String confirmUrl = "https://www.app-server.example/xfour" + getString(R.string.check_code_confirm_url); // 获取url
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", mobile);
				params.put("imei", imei);
				params.put("userId", userId);
				params.put("code", code);

				// Id 1 routes the reply to success case 1, which only on "200" continues to the
				// registration request.
				ajaxPost(1, confirmUrl, params, null);
			} else {
				Toast.makeText(act, "同意协议才能注册", Toast.LENGTH_LONG).show();
				return;
			}
			break;
		case R.id.textLeft:
			finish();
			break;
		}
	}

	@Override
	public void success(int ajaxId, String result) {
		switch (ajaxId) {
		case 0: // 发送验证码
			String desc = "";
			try {
				JSONObject data = new JSONObject(result);
				desc = data.getString("desc");
				Toast.makeText(act, desc, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		// 验证验证码是否正确
		case 1:
			String desc1 = "";
			String code2 = "";
			try {
				JSONObject data1 = new JSONObject(result);
				desc1 = data1.getString("desc");
				code2 = data1.getString("result");
				if (code2 == "200" || code2.equals("200")) {
					// 请求接口设置密码
					ajaxGetPwd();
				} else {
					Toast.makeText(act, desc1, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:// 验证验证码准确，设置密码
			String desc2 = "";
			String code3 = "";

			try {
				JSONObject data2 = new JSONObject(result);
				desc2 = data2.getString("desc");
				code3 = data2.getString("result");
				JSONObject data3 = data2.optJSONObject("data");
				// Only a "200" result logs the user in and leaves the screen; any other result
				// shows desc2 and stays here.
				if (code3 == "200" || code3.equals("200")) {
					// 更新constance登录
					Constance.user.setLogin(true);
					Constance.user.setMobile(mobile);
					Constance.user.setPassword(password);
					// 保存登录信息
					Constance.user.setUserId(data3.get("userId").toString());
					Constance.user.setBandrCount(data3.get("bandrCount")
							.toString());
					// The reply's head value is appended to the server base path to form the full
					// avatar address, as in LoginActivity.
					Constance.user.setHead("http://www.app-server.example/xfour/"
							+ data3.get("head").toString());
					Constance.user.setNick(data3.get("nick").toString());
					Constance.user.setSex(data3.get("sex").toString());
					Constance.user.setAge(data3.get("age").toString());
					Constance.user.setExperience(data3.get("experience")
							.toString());
					Constance.user.setBandrNum(data3.get("bandrNum")
							.toString());

					Constance.mobile = mobile;
					Constance.password = password;

					Toast.makeText(act, "注册成功", Toast.LENGTH_SHORT).show();
					
					// Uses the same "oneKeyLogin" file and keys as LoginActivity, so a new account
					// is remembered just like a manual login.
					SharedPreferences sp = getSharedPreferences("oneKeyLogin", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("mobile",Constance.user.getMobile());
					editor.putString("pwd",Constance.user.getPassword());
					editor.commit();
					// 跳转主界面
					Intent intent = new Intent(act, IndexTabActivity.class);
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(act, desc2, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * 计时完毕时触发
		 */
		@Override
		public void onFinish() {
			// The label is reset and the button made clickable again only when the full 60 seconds
			// have run out.
			aq.id(R.id.confirmation_register_time).text("点击\n重新验证");
			aq.id(R.id.confirmation_register_time).clickable(true);
		}

		/**
		 * 计时过程显示
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			aq.id(R.id.confirmation_register_time).clickable(false);
			aq.id(R.id.confirmation_register_time).text(
					millisUntilFinished / 1000 + "秒" + "\n" + "重新发送");
		}
	}

}
