/*
 * Logs a user in by phone and password, or through QQ-space or WeChat authorization. Phone login
 * is validated in onClick and posted as request 0. dataSuccess case 0 copies the reply into the
 * shared Constance.user, mirrors mobile and password into Constance and the "oneKeyLogin"
 * preferences, then opens IndexTabActivity. QQ authorization goes through ShareSDK, whose listener
 * callbacks post a Message with arg1 1 (error), 2 (complete) or 3 (cancel) to the inner handler.
 * For arg1 2, the handler sends a third-party login as request 2, which dataSuccess case 2 loads
 * into Constance.user. The WeChat branch only sends an auth request; nothing in this class
 * receives its answer.
 */
package com.cn.qt.zlds.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.cn.qt.zlds.IndexTabActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.RandomNum;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.Logger;
import com.cn.sc.util.SharedPreferencesTool;
import com.cn.sc.util.ToastTool;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends AjaxActivity implements View.OnClickListener,Handler.Callback ,PlatformActionListener{

	private ImageView mback;
	private TextView mtitle;
	private TextView mtextright;

	private EditText mpwd;
	private ToggleButton mcheckBox;
	private TextView mtextLeft;
	private boolean isVisble = false;// 设置初始密码为不可见
	private ImageView textLeft;
	private SharedPreferencesTool sharedPreferences;
	private String mobile = "";
	private String password = "";
	private boolean isStart = false;
	/**
	 * True when opened by FindPwdActivity after a successful reset; initdata then keeps the fields
	 * initview filled from Constance instead of the stored user's values.
	 */
	private boolean newRegister=false;//是否为重置密码状态
	private RandomNum randomNum = new RandomNum();
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		isStart = getIntent().getBooleanExtra("isStart", false);//获取是否为启动状态
		newRegister=getIntent().getBooleanExtra("newRegister", false);//重置密码状态
		// initview must run before initdata, because initdata may overwrite the phone and password
		// text that initview prefilled from Constance.
		initview();
		initdata();
		
		//初始化ShareSDK
		ShareSDK.initSDK(this);
		// 设置超时时间
		ShareSDK.setConnTimeout(20000);
		// Both ShareSDK timeouts are 20000 ms, that is 20 seconds for connecting and 20 seconds
		// for reading. initSDK above has to run before onClick asks ShareSDK for a platform.
		ShareSDK.setReadTimeout(20000);
		
	}
	
	private void initview() {
		aq.id(R.id.login_phone).text(Constance.mobile);
		aq.id(R.id.login_pwd).text(Constance.password);
		
		mpwd= (EditText) findViewById(R.id.login_pwd);
		

		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);

		textLeft = (ImageView) findViewById(R.id.textLeft);
		textLeft.setVisibility(View.VISIBLE);

		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("赚流大师");

		mtextright = (TextView) findViewById(R.id.textRight);
		mtextright.setVisibility(View.VISIBLE);
		mtextright.setText("注册");
		//点击提交
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.textRight).clicked(this);
		aq.id(R.id.login_login).clicked(this);
		aq.id(R.id.login_findPwd).clicked(this);//忘记密码
		aq.id(R.id.mtextLeft).clicked(this);
		aq.id(R.id.login_qq).clicked(this);//QQ登录
		aq.id(R.id.login_weixin).clicked(this);//微信登录
		mcheckBox = (ToggleButton) findViewById(R.id.login_checkBox);
		// The toggle's checked state decides masking: checked shows the password as plain text,
		// unchecked restores the dotted form.
		mcheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换密码显示或隐藏
				if(mcheckBox.isChecked()){
					mpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					
				}else{
					mpwd.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
				}
			}

		});

	}

	private void initdata() {
		// Stored account values replace the Constance prefill only when a user is logged in and
		// the screen was not reached after a password reset.
		if (Constance.user.isLogin() && !newRegister) {
			aq.id(R.id.login_phone).text(Constance.user.getMobile());
			aq.id(R.id.login_pwd).text(Constance.user.getPassword());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击登录
		case R.id.login_login:
			mobile = aq.id(R.id.login_phone).getEditText().getText()
					.toString().trim();
			if (mobile == null || "".equals(mobile)) {
				Toast.makeText(act, "手机号码不能为空,请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}else if(mobile.length()!=11){
				Toast.makeText(act,"手机号码格式不正确,请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The password is trimmed, so an entry of only spaces becomes "" and is rejected
			// below.
			password = aq.id(R.id.login_pwd).getEditText().getText()
					.toString().trim();
			if (password == null || "".equals(password)) {
				Toast.makeText(act, "密码不能为空,请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String imei = Constance.getDeviceId(act);
			String url = "https://www.app-server.example/xfour" + getString(R.string.login_url);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", mobile);
			params.put("password", password);
			params.put("imei", imei);
			params.put("channelId", "YOUR_CHANNEL_ID");
			// Request id 0 routes the reply to dataSuccess case 0; this class overrides
			// dataSuccess, which receives the reply already as a JSONObject.
			ajaxPost(0, url, params, null);
			break;
		case R.id.login_findPwd:
			// This activity is not finished, so back returns here.
			Intent intent2 = new Intent(act, FindPwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.textLeft:
			finish();
			break;
		case R.id.mtextLeft:
			// Opens the main tabs without logging in and closes the login screen, unlike textLeft,
			// which only closes it.
			Intent intent = new Intent(act, IndexTabActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.textRight:
			Intent intent1 = new Intent(act, RegisterActivity.class);
			startActivity(intent1);
			break;
		case R.id.login_qq:
			// Because this activity is the platform's action listener, the result of authorize
			// arrives in onComplete, onError or onCancel below.
			Platform qzone = ShareSDK.getPlatform(QZone.NAME);
			qzone.setPlatformActionListener(this);
			qzone.authorize();
			break;
		case R.id.login_weixin:
			// A new API object is created and registered on every tap; the request asks for the
			// snsapi_userinfo scope with state "login".
			api = WXAPIFactory.createWXAPI(act, "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "login";
			api.sendReq(req);
			break;
		}
	}
	
	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		switch (ajaxId) {
		case 0: // 登录


				// If any key is missing, data.get throws, the remaining Constance.user fields keep
				// their old values, and the navigation after the catch still runs.
				ToastTool.showShortMsg(act, "登录成功");
				//更新constance登录
				try {
					// 保存登录信息
					Constance.user.setLogin(true);
					Constance.user.setMobile(mobile);
					Constance.user.setPassword(password);
					Constance.user.setUserId(data.get("userId").toString());
					Constance.user.setBandrCount(data.get("bandrCount")
							.toString());
					// The reply's head value is appended to the server base path to form the full
					// avatar address.
					Constance.user.setHead("http://www.app-server.example/xfour/"
							+ data.get("head").toString());
					Constance.user.setNick(data.get("nick").toString());
					Constance.user.setSex(data.get("sex").toString());
					Constance.user.setAge(data.get("age").toString());
					Constance.user.setExperience(data.get("experience")
							.toString());
					Constance.user.setBandrNum(data.get("bandrNum")
							.toString());

					Constance.mobile = mobile;
					Constance.password = password;
					// Saved under "oneKeyLogin" with keys "mobile" and "pwd", the same keys
					// ReceiveActivity writes after registration; commit writes synchronously.
					SharedPreferences sp = getSharedPreferences("oneKeyLogin", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("mobile",Constance.user.getMobile());
					editor.putString("pwd",Constance.user.getPassword());
					editor.commit();
				} catch (JSONException e) {
					Logger.e(e.toString());
					e.printStackTrace();
				}
			
			Intent intent = new Intent(act, IndexTabActivity.class);
			startActivity(intent);
			// The fade is requested after startActivity and again after finish, so it applies both
			// to opening the tabs and to closing this screen.
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 淡入淡出
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);// 淡入淡出
			
			
			break;
		// Unlike case 0, this reply nests the account in a "customer" object and also carries an
		// id. It stores no password, writes no preferences and does not finish this screen, so
		// back returns to login.
		case 2: //分享登录
			try {
				JSONObject mdata = data.getJSONObject("customer");
				// 更新constance登录
				Constance.user.setLogin(true);
				Constance.user.setMobile(mdata.get("mobile").toString());
				Constance.user.setId(mdata.get("id").toString());
				Constance.user.setUserId(mdata.get("userId").toString());
				Constance.user.setBandrCount(mdata.get("bandrCount")
						.toString());

				Constance.user.setHead("http://www.app-server.example/xfour/"
						+ mdata.get("head").toString());
				Constance.user.setNick(mdata.get("nick").toString());
				Constance.user.setSex(mdata.get("sex").toString());
				Constance.user.setAge(mdata.get("age").toString());
				Constance.user.setExperience(mdata.get("experience")
						.toString());
				Constance.user.setBandrNum(mdata.get("bandrNum")
						.toString());
				} catch (JSONException e) {
						e.printStackTrace();
				}
			
			Intent in = new Intent(act, IndexTabActivity.class);
			startActivity(in);
			break;
		}
		
		
	}

	public boolean isMobile(String mobile) {
		Pattern p = Pattern
					.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// arg1 3 is the handler's cancel case.
		Message msg = new Message();
		msg.arg1 = 3;
		handler.sendMessage(msg);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The open id is stored before the message is posted, because handler case 2 reads it from
		// Constance.user to build the third-party login request.
		Constance.user.setOpenId(platform.getDb().getUserId());
		Message msg = new Message();
		msg.arg1 = 2;
		// Posting to the handler moves the follow-up work onto the thread that created it, the
		// thread this activity was built on.
		handler.sendMessage(msg);	
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.arg1 = 1;
		handler.sendMessage(msg);	
	}
	
	//授权回调
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.arg1) {
			case 1: 
				ToastTool.showLongMsg(act, "授权失败");	
				break;
			case 2:
				String mimei = Constance.getDeviceId(act);
				String url = "https://www.app-server.example/xfour" + getString(R.string.third_login_url); //获取url
				Map<String, Object> param = new HashMap<String, Object>();
				// keyword carries the open id saved in onComplete. Request id 2 routes the reply
				// to dataSuccess case 2.
				param.put("type",3);
				param.put("keyword",Constance.user.getOpenId());
				param.put("imei", mimei);
				param.put("channelId", "YOUR_CHANNEL_ID");
				ajaxPost(2, url, param, null);
				break;
			case 3:
				ToastTool.showLongMsg(act, "授权取消");
				break;
			}	
		};
	};
}
