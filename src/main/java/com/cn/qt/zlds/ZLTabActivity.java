/*
 * Shows the overview screen: a coin balance, an unread-message badge, a sign-in/task status label
 * and buttons to other screens. onCreate builds the views and, when the shared Constance.user has
 * no mobile, opens a dialog to bind a phone by SMS code. Binding runs in a fixed order of ajaxPost
 * ids: 1 sends the code, 4 checks it, and on success bandLogin posts id 5, which stores the
 * returned profile and calls refresh. success unwraps each response and passes it to a dataSuccess
 * or dataError overload by ajaxId. onResume reloads the message counts and then the user profile
 * through nested callbacks.
 */
package com.cn.qt.zlds;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.common.AjaxUrl;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.list.AppListActivity;
import com.cn.qt.zlds.task.MyTabTaskActivity;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.Logger;
import com.cn.sc.util.SharedPreferencesTool;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 总览界面
 * 
 */
public class ZLTabActivity extends AjaxActivity implements OnClickListener {

	/**
	 * Unread count from the server; it decides whether the badge layout is shown.
	 */
	private int msgNum = 0; // 信息数量
	private boolean isSign = false; // 是否签到
	private int taskCount = 0; // 任务数 未完成
	/**
	 * Mirrors isSign as 0 or 1; the mtextRight click reads it to pick the sign-in screen or the
	 * task screen.
	 */
	private int type = 0; // 0;未签到1;已签到
	private SharedPreferencesTool sharedPreferences;
	private int mbandrCount; // 牛币数量

	private TextView mtextright;
	private TextView loginText;
	/**
	 * Set from the dialog's mobile field when the confirm button is pressed, and read later by
	 * bandLogin for step 5.
	 */
	private String bindMobile;
	/**
	 * Only created when initlogin finds no mobile; step 5 and a failed step 1 cancel it.
	 */
	Dialog dlg;
	RelativeLayout relativeLayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zltab);
		// The views must exist before initlogin, because refresh (from onResume) and the dialog
		// callbacks write into them.
		initview();
		initlogin();
	}

	/**
	 * Does nothing when the user already has a mobile; otherwise it builds the modal binding
	 * dialog and wires its three controls.
	 */
	private void initlogin() {
		if( Constance.user.getMobile() == null || "".equals(Constance.user.getMobile()) ){
			LayoutInflater inflater = LayoutInflater.from(this);
			dlg = new Dialog(act,R.style.dialog);
			final View layout = inflater.inflate(R.layout.zltab_login, null);
			// Taps outside do not close the dialog, so the back image is the only way to dismiss
			// it besides a server result.
			dlg.setCanceledOnTouchOutside(false);
			dlg.setContentView(layout);
			dlg.show();
			ImageView mcancel = (ImageView) layout.findViewById(R.id.zltab_login_back);
			mcancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			// Locks the send-code button while counting down; onTick shows whole seconds by
			// integer division, e.g. 59400 ms shows 59, and onFinish makes the button clickable
			// again.
			class TimeCount extends CountDownTimer { 
	            public TimeCount(long millisInFuture, long countDownInterval) { 
	                super(millisInFuture, countDownInterval);
	            } 
	            public void onFinish() { // 计时完毕时触发 
	            	Button code = (Button) layout.findViewById(R.id.other_login_time);
	                code.setClickable(true); 
	                code.setText("点击重新验证"); 
	            } 
	            public void onTick(long millisUntilFinished){ 
	            	Button code = (Button) layout.findViewById(R.id.other_login_time);
	            	code.setClickable(false); 
	            	code.setText(millisUntilFinished / 1000 + "秒重新发送");  
	            } 
	        }
	        // One timer per dialog covering 60 seconds in 1-second ticks; every valid send starts
	        // this same instance again.
	        final TimeCount time = new TimeCount(60000, 1000);
			Button code = (Button) layout.findViewById(R.id.other_login_time);
			code.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText other_editText = (EditText) layout.findViewById(R.id.other_editText);
					String mobile = other_editText.getText().toString().trim();
					// Only the length is checked: any 11-character trimmed text passes, anything
					// else shows a toast and sends nothing.
					if(mobile.length() != 11 ){
						ToastTool.showLongMsg(act, "输入电话号码有误,请重新输入!");	
					}else{
						// The countdown starts before the request goes out, so the button stays
						// locked even if the send fails.
						time.start();
						String imei = Constance.getDeviceId(act);
						String url = "https://www.app-server.example/xfour" + getString(R.string.check_code_send_url);
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("mobile", mobile);
						param.put("imei", imei);
						ajaxPost(1, url, param, null);
					}
				}
			});
			Button login = (Button) layout.findViewById(R.id.other_login);
			login.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String imei = Constance.getDeviceId(act);
					EditText other_editText = (EditText) layout.findViewById(R.id.other_editText);
					EditText other_code = (EditText) layout.findViewById(R.id.other_code);
					String otherCode = other_code.getText().toString().trim();
					String mobile = other_editText.getText().toString().trim();
					// Stored before validation, so bandLogin later sends whatever was typed at the
					// last confirm press.
					bindMobile = mobile;
					// trim never returns null, so in practice only the empty checks matter here.
					if(mobile == null || mobile.equals("")){
						Toast.makeText(ZLTabActivity.this, "手机号码不能为空",Toast.LENGTH_SHORT).show();
					}else{
						if(otherCode == null || otherCode.equals("")){
							Toast.makeText(ZLTabActivity.this, "验证码不能为空",Toast.LENGTH_SHORT).show();
						}else{
							String url = "https://www.app-server.example/xfour" + getString(R.string.check_code_confirm_url);
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("mobile", mobile);
							param.put("imei", imei);
							param.put("userId", Constance.user.getUserId());
							param.put("code", otherCode);
							// A 200 reply reaches dataSuccess case 4 (with or without data), which
							// moves on to bandLogin; a failure reaches dataError case 4.
							ajaxPost(4, url, param, null);
						}
					}
				}
			});
		}
	}

	/**
	 * Registers this activity as the click handler; the login and cash buttons are wired later in
	 * refresh, only for a logged-in user.
	 */
	private void initview() {

		aq.id(R.id.topView).background(R.drawable.index_top_bg);
		
		mtextright = (TextView) findViewById(R.id.mtextRight);
		mtextright.setOnClickListener(this);
		mtextright.setTextColor(Color.WHITE);
		
		loginText = (TextView) findViewById(R.id.zltab_login); 
		loginText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		aq.id(R.id.zltab_login).clicked(this);
		aq.id(R.id.applist_1).clicked(this);
		aq.id(R.id.applist_2).clicked(this);
		aq.id(R.id.applist_3).clicked(this);
		aq.id(R.id.applist_4).clicked(this);
		aq.id(R.id.applist_5).clicked(this);

		aq.id(R.id.zltab_guacaipiao).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}
	
	/**
	 * Returns without change for a logged-out user; otherwise hides the login link, shows the
	 * balance and starts the two-request reload.
	 */
	private void refresh(){
		
        String bandrCount, bandrNum;
		if (Constance.user.isLogin()) {
			aq.id(R.id.zltab_login).getTextView().setVisibility(View.GONE);

			aq.id(R.id.zltab_btn_dl).clicked(this).visible();
			aq.id(R.id.zltab_btn_cash).clicked(this).visible();
	        bandrNum = Constance.user.getBandrNum();
	        bandrCount = Constance.user.getBandrCount();
			double mbandrNum =0;
			// An empty string counts as 0; any other value must parse as a number.
			if(bandrNum.equals("")){
				mbandrNum=0;
			}else{
				mbandrNum=Double.valueOf(bandrNum);
			}
			double mbandrCount=0;
			if(bandrCount.equals("")){
				mbandrCount=0;
			}else{
				mbandrCount=Double.valueOf(bandrCount);
			}
			// Balance is the sum of the two amounts, rounded by vidDouble: "3.2" and "1.456" give
			// 4.656, shown as 4.66.
			double x = mbandrNum+mbandrCount;
			aq.id(R.id.zltab_balance).text(vidDouble(x) + "");

			final String imei = Constance.getDeviceId(this);

			String url = "https://www.app-server.example/xfour" + getString(R.string.index_baseMessage_url);

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			params.put("userId", Constance.user.getUserId());

			// The profile request is sent from inside this callback, so it always runs after the
			// message request has answered.
			aq.ajax(AjaxUrl.work(url, params), JSONObject.class, new AjaxCallback<JSONObject>() {

						@Override
						public void callback(String url, JSONObject object, AjaxStatus status) {
							// A null response returns early and skips the profile request as well.
							if (object == null) {
								return;
							}
							Log.e(url, object.toString());
							try {
								JSONObject data = object.getJSONObject("data");
								msgNum = data.getInt("msgCount");
								String msg=data.get("msgCount").toString();
								Constance.user.setmsgNum(msg);
								isSign = Boolean.valueOf(data.getString("isSign"));
								taskCount = data.getInt("taskCount");
								// The badge is hidden for counts below 1 and shown otherwise.
								if(msgNum<1){
									RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.msgNum_layout);
									relativeLayout.setVisibility(View.GONE);
								}else{
									RelativeLayout relativeLayout=(RelativeLayout)findViewById(R.id.msgNum_layout);
									relativeLayout.setVisibility(View.VISIBLE);
								}
								aq.id(R.id.msgNum).text(msgNum+"");

								// When signed in, the label shows the unfinished task count, or
								// all-done when the count is 0; otherwise it shows not signed in.
								if(isSign){
									type = 1;
									if(taskCount != 0){
										mtextright.setText("今日未完成任务"+taskCount+"个");
									}else{
										mtextright.setText("今日任务已全部完成");
									}
								}else{
									type = 0;
									mtextright.setText("今日未签到");
								}
							} catch (JSONException e2) {
								e2.printStackTrace();
							}
							// This sits outside the try, so the profile request still goes out
							// when parsing the message data throws.
							String mUrl = "https://www.app-server.example/xfour" + getString(R.string.finduserinfo);
							Map<String, Object> mParams = new HashMap<String, Object>();
							mParams.put("mobile", Constance.user.getMobile());
							mParams.put("imei", imei);

							aq.ajax(AjaxUrl.work(mUrl, mParams), JSONObject.class,
									new AjaxCallback<JSONObject>() {
										@Override
										public void callback(String url, JSONObject object, AjaxStatus status) {
											if (object == null) {
												return;
											}
											Log.e(url, object.toString());
											try {
												JSONObject data = object.getJSONObject("data");
												// Overwrites the shared user fields from the server,
												// then recomputes the balance from the new amounts.
												Constance.user.setLogin(true);
												Constance.user.setMobile(data.get("mobile").toString());
												Constance.user.setUserId(data.get("userId").toString());
												Constance.user.setBandrCount(data.get("bandrCount").toString());
												Constance.user.setHead("http://www.app-server.example/xfour/" + data.get("head").toString());
												Constance.user.setNick(data.get("nick").toString());
												Constance.user.setSex(data.get("sex").toString());
												Constance.user.setAge(data.get("age").toString());
												Constance.user.setExperience(data.get("experience").toString());
												Constance.user.setBandrNum(data.get("bandrNum").toString());
												refreshNiuB();
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
										// Repeats the balance step in refresh using the values
										// just stored, so the label matches the server.
										private void refreshNiuB() {
									        String bandrCount, bandrNum;
									        bandrNum = Constance.user.getBandrNum();
									        bandrCount = Constance.user.getBandrCount();
									        double mbandrNum =0;
											if(bandrNum.equals("")){
												mbandrNum=0;
											}else{
												mbandrNum=Double.valueOf(bandrNum);
											}
											double mbandrCount=0;
											if(bandrCount.equals("")){
												mbandrCount=0;
											}else{
												mbandrCount=Double.valueOf(bandrCount);
											}
											double x = mbandrNum+mbandrCount;
											aq.id(R.id.zltab_balance).text(vidDouble(x) + "");
									}
								});
						}
			});
		}

	}
	/**
	 * Step 5 of binding: posts bindMobile with the device id and Constance.loginType; the reply is
	 * handled by dataSuccess case 5.
	 */
	private void bandLogin(){
		String imei = Constance.getDeviceId(act);
		String url = "https://www.app-server.example/xfour" + getString(R.string.other_login);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("mobile", bindMobile);
		param.put("imei", imei);
		param.put("type", Constance.loginType);
		param.put("userId",Constance.user.getId());
		ajaxPost(5, url, param, null);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.zltab_login:
			Intent intent = new Intent(act, LoginActivity.class);
			startActivity(intent);
			break;

		case R.id.zltab_btn_dl:
			// Switches the host tab screen to tab 1 rather than starting a new activity.
			IndexTabActivity.changeCurrentTab(1);
			break;

		case R.id.zltab_btn_cash:
			// If the user is not logged in, shows a toast and opens the login screen instead of
			// the cash screen.
			if(Constance.user.isLogin()){
				Intent intent2 = new Intent(this, MyTabOutMoneyActivity.class);
				startActivity(intent2);
			}else{
				Toast.makeText(act, "请登录之后再进行操作哦", Toast.LENGTH_SHORT).show();
				Intent intent1 = new Intent(act, LoginActivity.class);
				startActivity(intent1);
			}
			break;

		case R.id.applist_1:
			Intent intent1 = new Intent(act, AppListActivity.class);
			// applist_1 to applist_4 open the same list screen with type extras "0" to "3".
			intent1.putExtra("type", "0");
			startActivity(intent1);
			break;
		case R.id.applist_2:
			Intent intent2 = new Intent(act, AppListActivity.class);
			intent2.putExtra("type", "1");
			startActivity(intent2);
			break;
		case R.id.applist_3:
			Intent intent3 = new Intent(act, AppListActivity.class);
			intent3.putExtra("type", "2");
			startActivity(intent3);
			break;
		case R.id.applist_4:
			Intent intent4 = new Intent(act, AppListActivity.class);
			intent4.putExtra("type", "3");
			startActivity(intent4);
			break;
		case R.id.applist_5:
			// This button, the scratch-lottery button and the status label all require a bound
			// mobile and otherwise send the user to the binding screen.
			if(Constance.user.getMobile() ==null || "".equals(Constance.user.getMobile())){
				Toast.makeText(act, "请先绑定手机才能愉快玩耍哦", Toast.LENGTH_SHORT).show();
				Intent intent7 = new Intent(act, OtherLoginBindingActivity.class);
				startActivity(intent7);
			}else{
				Intent intent5 = new Intent(act, FoundTabActivity.class);
				startActivity(intent5);
			}
			break;

		case R.id.zltab_guacaipiao:
			if(Constance.user.getMobile() ==null || "".equals(Constance.user.getMobile())){
				Toast.makeText(act, "请先绑定手机才能愉快玩耍哦", Toast.LENGTH_SHORT).show();
				Intent intent6 = new Intent(act, OtherLoginBindingActivity.class);
				startActivity(intent6);
			}else{
				Intent intent6 = new Intent(act, ZLTabScratchLotteryActivity.class);
				startActivity(intent6);
			}
			break;
		case R.id.mtextRight:
			if(Constance.user.getMobile() ==null || "".equals(Constance.user.getMobile())){
				Toast.makeText(act, "请先绑定手机才能愉快玩耍哦", Toast.LENGTH_SHORT).show();
				Intent intent1_1 = new Intent(act, OtherLoginBindingActivity.class);
				startActivity(intent1_1);
			}else{
				// type is only ever 0 or 1 here; it reflects the last parsed isSign value.
				if(type == 0){
					Intent intent1_1 = new Intent(act,SignActivity.class);//签到
					startActivity(intent1_1);
				}else if (type == 1){
					Intent intent1_2 = new Intent(act,MyTabTaskActivity.class);//我的任务
					startActivity(intent1_2);
				}
			}
			break;
		}
	}

	@Override
	public void success(int ajaxId, String result) {
		try {
			JSONObject data = new JSONObject(result);

			if (data.optString("result", "")
					.equals("200")) {

				Object object = data.opt("data");

				if (object == null) {
					dataSuccess(ajaxId, data.optString("desc"));
				} else if (object instanceof JSONObject) {
					dataSuccess(ajaxId,
							data.getJSONObject("data"));
				} else if (object instanceof JSONArray) {
					dataSuccess(ajaxId,
							data.getJSONArray("data"));
				} else {
					Logger.e("data返回格式错误");
				}

			} else {
				// On failure the specific error handler runs first, then a toast shows the
				// server's desc text.
				dataError(ajaxId, result);
				if(ajaxId == 1){
					// A failed code send closes the binding dialog.
					dlg.cancel();
				}
				Toast.makeText(act, data.optString("desc"), Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
	
	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		switch (ajaxId) {
		case 0:
			try {
				// Same parsing as the first callback in refresh, except that the badge's
				// visibility is left unchanged here.
				msgNum = data.getInt("msgCount");
				isSign = Boolean.valueOf(data.getString("isSign"));
				taskCount = data.getInt("taskCount");
				aq.id(R.id.msgNum).text(msgNum+"");

				if(isSign){
					type = 1;
					if(taskCount != 0){
						mtextright.setText("今日未完成任务"+taskCount+"个");
					}else{
						mtextright.setText("今日任务已全部完成");
					}
				}else{
					type = 0;
					mtextright.setText("今日未签到");
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			String mUrl = "https://www.app-server.example/xfour" + getString(R.string.finduserinfo);
			final String imei = Constance.getDeviceId(act);
			Map<String, Object> mParams = new HashMap<String, Object>();
			mParams.put("mobile", Constance.user.getMobile());
			mParams.put("imei", imei);
			// Chains to id 3, the same profile lookup that refresh makes.
			ajaxPost(3, mUrl, mParams, null);
			break;
		case 1:
			ToastTool.showLongMsg(act, "获取验证码成功,请留意短信");
			break;
		// Stores the profile only; unlike the other profile steps, it does not redraw the balance.
		case 3:
			try {
				Constance.user.setLogin(true);
				Constance.user.setMobile(data.get("mobile").toString());
				Constance.user.setUserId(data.get("userId").toString());
				Constance.user.setBandrCount(data.get("bandrCount").toString());
				Constance.user.setHead("http://www.app-server.example/xfour/" + data.get("head").toString());
				Constance.user.setNick(data.get("nick").toString());
				Constance.user.setSex(data.get("sex").toString());
				Constance.user.setAge(data.get("age").toString());
				Constance.user.setExperience(data.get("experience").toString());
				Constance.user.setBandrNum(data.get("bandrNum").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			ToastTool.showLongMsg(act, "校验成功");
			// A 200 reply with an object payload also counts as a checked code and moves on to
			// step 5.
			bandLogin();
			break;
		// Final binding step: stores the profile, closes the dialog and calls refresh so the
		// balance and counts reload.
		case 5:
			try {
				Constance.user.setLogin(true);
				Constance.user.setMobile(data.get("mobile").toString());
				Constance.user.setUserId(data.get("userId").toString());
				Constance.user.setBandrCount(data.get("bandrCount").toString());
				Constance.user.setHead("http://www.app-server.example/xfour/" + data.get("head").toString());
				Constance.user.setNick(data.get("nick").toString());
				Constance.user.setSex(data.get("sex").toString());
				Constance.user.setAge(data.get("age").toString());
				Constance.user.setExperience(data.get("experience").toString());
				Constance.user.setBandrNum(data.get("bandrNum").toString());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// These run even if a field lookup above threw, so the dialog closes and the screen
			// reloads either way.
			ToastTool.showLongMsg(act, "绑定成功");
			dlg.cancel();
			refresh();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void dataSuccess(int ajaxId, String data) {
		switch (ajaxId) {
		case 4:
			ToastTool.showLongMsg(act, "校验成功");
			bandLogin();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void dataError(int ajaxId, String result) {
		switch (ajaxId) {
		case 4:
			ToastTool.showLongMsg(act, "绑定失败,该电话号码已经注册");
			break;

		default:
			break;
		}
	}
	/**
	 * Rounds to two decimals by scaling to an int: 4.656 becomes 465.6, which rounds to 466 and
	 * returns 4.66.
	 */
	private double vidDouble(double dl) {
		int j = (int) Math.round(dl * 100);
		return (double) j/100;
	}

}
