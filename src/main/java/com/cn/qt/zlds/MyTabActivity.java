/*
 * Shows the user's profile tab: avatar, name, balance, an experience tier icon, an unread-message
 * badge and a top-right prompt that leads either to signing in for the day or to the task list.
 * Taps on the tab's entries open other screens. Everything is rebuilt in onResume rather than
 * onCreate, so coming back from another screen refreshes it. Two requests run one after the other.
 * The first returns message count, sign-in state and task count, and only from its callback does
 * the second reload the user record into the shared Constance.user and redraw the balance.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.common.AjaxUrl;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.Util;
import com.cn.qt.zlds.task.MyTabTaskActivity;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabActivity extends AjaxActivity implements View.OnClickListener {

	/**
	 * Read from Constance.user in onResume and used only by initData to pick the tier icon.
	 */
	private int experience = 0; // 经验值
	RelativeLayout relativeLayout;
	private int msgNum = 0;
	private boolean isSign = false; // true 已签到，false 未签到
	private int taskCount = 0; // 可有任务个数
	/**
	 * Set by the first response: 0 when not signed in today, 1 when signed. onClick reads it for
	 * mtextright. It stays at its last value (0 at start) until a response arrives, so an early
	 * tap opens SignActivity.
	 */
	private int type = 0; // type.0签到type.1任务
	private TextView mtextright;// 顶部签到消息
	private String bandrNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytab);

	}

	/**
	 * Runs on every resume, and each call sets the same listeners again, which replaces the
	 * previous ones.
	 */
	private void initview() {
		// 顶部背景
		aq.id(R.id.topView).background(R.drawable.top_bg);
		mtextright = (TextView) findViewById(R.id.mtextRight);
		mtextright.setOnClickListener(this);
		mtextright.setTextColor(getResources().getColor(R.color.black));
		aq.id(R.id.mytab_sys).clicked(this);
		aq.id(R.id.mytab_checkflow).clicked(this);
		aq.id(R.id.mytab_rechargeniubi).clicked(this);
		aq.id(R.id.mytab_giveflow).clicked(this);
		aq.id(R.id.mytab_outmoney).clicked(this);
		aq.id(R.id.mytab_niuliubao).clicked(this);
		aq.id(R.id.mytab_mytask).clicked(this);
		aq.id(R.id.mytab_sign).clicked(this);

	}

	protected void onResume() {
		super.onResume();
		initview();
		if (Constance.user.isLogin()) {
			// An empty experience string keeps 0 and leaves the experience text as it was;
			// initData then shows the lowest-tier icon.
			if (Constance.user.getExperience().equals("")) {
				experience = 0;
			} else {
				// For example "1200" becomes 1200, which initData maps to wddj_icon4.
				experience = Integer.valueOf(Constance.user.getExperience());
				aq.id(R.id.mytab_experience).text(experience + "经验");
			}
			// Must run after experience is assigned, because the icon choice reads that field.
			initData(); // 等级图标设置
			// Loads the avatar with memory and file caching, a target width of 200 and the default
			// drawable as fallback. The callback then rounds the corners at 200.
			aq.id(R.id.mytab_myphoto).image(Constance.user.getHead(), true, true, 200,
					R.drawable.index_nyphoto_default, new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							iv.setImageBitmap(Util.getRoundedCornerBitmap(200, bm));

						}

					});
			// Falls back to the mobile number when no nickname is set.
			if (Constance.user.getNick() == ""|| Constance.user.getNick().equals("")) {
				aq.id(R.id.mytab_myname).text(Constance.user.getMobile());
			} else {
				aq.id(R.id.mytab_myname).text(Constance.user.getNick());
			}
			// Shows the cached balance at once; showBandrCount overwrites it when the second
			// request returns.
			aq.id(R.id.mytab_myniubi).text("余额 ： "+ Constance.user.getBandrCount() + "牛");

			// Declared final because both nested callbacks capture it.
			final String imei = Constance.getDeviceId(this);
			String url = "https://api.example/xfour"
					+ (getString(R.string.index_baseMessage_url));
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			params.put("userId", Constance.user.getUserId());
			url = AjaxUrl.work(url, params);
			aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object,
						AjaxStatus status) {
					// A failed request gives a null object; returning here also skips the second
					// request, so Constance.user is not refreshed on this resume.
					if (object == null) {
						return;
					}
					Log.e(url, object.toString());
					try {
						// A missing key throws and skips the rest of this block, but the second
						// request below still runs because it comes after the catch.
						JSONObject data = object.getJSONObject("data");
						msgNum = data.getInt("msgCount");
						// Boolean.valueOf yields true only for "true" in any letter case; any
						// other text counts as not signed.
						isSign = Boolean.valueOf(data.getString("isSign"));
						taskCount = data.getInt("taskCount");
						// The badge is hidden for a count of zero or less.
						if (msgNum < 1) {
							((RelativeLayout) findViewById(R.id.msgNum_mytabLayout))
									.setVisibility(View.GONE);
						} else {
							((RelativeLayout) findViewById(R.id.msgNum_mytabLayout))
									.setVisibility(View.VISIBLE);
						}
						aq.id(R.id.msgNum_mytab).text(msgNum + "");
						if (isSign) {//已签到type
							type = 1;
							// For example, a taskCount of 3 shows "今日未完成任务3个".
							if (taskCount != 0) {
								mtextright.setText("今日未完成任务" + taskCount
										+ "个");
							} else {
								mtextright.setText("今日任务已全部完成");
							}
						} else {
							type = 0;
							mtextright.setText("今日未签到");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Nesting this request inside the first callback makes it start only after a
					// non-null first response.
					String mUrl = "https://api.example/xfour"
							+ (getString(R.string.finduserinfo));
					Map<String, Object> mParams = new HashMap<String, Object>();
					mParams.put("mobile", Constance.user.getMobile());
					mParams.put("imei", imei);
					mUrl = AjaxUrl.work(mUrl, mParams);
					aq.ajax(mUrl, JSONObject.class,
							new AjaxCallback<JSONObject>() {

								@Override
								public void callback(String url, JSONObject object,
										AjaxStatus status) {
									if (object == null) {
										return;
									}
									Log.e(url, object.toString());
									try {
										JSONObject data = object
												.getJSONObject("data");
										bandrNum = data.get("bandrNum")
												.toString();
										// Overwrites the shared user fields that other screens
										// read; the head value gets the host prefix so it is
										// stored as a full URL.
										Constance.user.setLogin(true);
										Constance.user.setMobile(data.get(
												"mobile").toString());
										Constance.user.setUserId(data.get(
												"userId").toString());
										Constance.user.setBandrCount(data.get(
												"bandrCount").toString());
										Constance.user.setHead("http://api.example/xfour/"
												+ data.get("head").toString());
										Constance.user.setNick(data.get("nick")
												.toString());
										Constance.user.setSex(data.get("sex")
												.toString());
										Constance.user.setAge(data.get("age")
												.toString());
										Constance.user.setExperience(data.get(
												"experience").toString());
										Constance.user.setBandrNum(data.get(
												"bandrNum").toString());
										// Only the balance is redrawn here; the new nick, avatar
										// and experience appear on the next onResume.
										showBandrCount();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								private void showBandrCount() {
									aq.id(R.id.mytab_myniubi).text(
											"余额 ： " + Constance.user.getBandrCount() + "牛");
								}

							});
				}
			});

		} else {
			// When logged out, only the avatar is reset; the other texts keep what they last
			// showed.
			aq.id(R.id.mytab_myphoto).image(R.drawable.index_nyphoto_default);

		}

	}

	// 根据经验显示图标
	private void initData() {
		// Tiers: 0 gives icon7, 1–199 icon6, 200–999 icon5, 1000–4999 icon4, 5000–24999 icon3,
		// 25000–124999 icon2, and 125000 or more icon1. Each bound from 200 up is five times the
		// last. A negative value matches no branch and leaves the icon unchanged.
		if (experience == 0) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon7);
		} else if (experience > 0 && experience < 200) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon6);
		} else if (experience >= 200 && experience < 1000) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon5);
		} else if (experience >= 1000 && experience < 5000) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon4);
		} else if (experience >= 5000 && experience < 25000) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon3);
		} else if (experience >= 25000 && experience < 125000) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon2);
		} else if (experience >= 125000) {
			aq.id(R.id.mytab_experience_icon).background(R.drawable.wddj_icon1);
		}
	}

	/**
	 * Most entries first require a bound mobile number: a null or empty mobile shows a toast and
	 * opens OtherLoginBindingActivity instead of the target screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mytab_sys:
			Toast.makeText(act,
					"扫一扫功能暂时还没上线，敬请期待哦",Toast.LENGTH_SHORT).show();
			break;

		case R.id.mytab_sign:
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定
				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent);
			} else { // 签到
				Intent intent = new Intent(this, SignActivity.class);
				startActivity(intent);
			}
			break;

		// The traffic screen needs no bound mobile number.
		case R.id.mytab_checkflow: // 查流量
			Intent intent = new Intent(this, MyTabCheckFlowActivity.class);
			startActivity(intent);
			break;

		case R.id.mytab_rechargeniubi: // 充牛币
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定
				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent4 = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent4);
			} else {
				Intent intent1 = new Intent(this, MyTabRechargeActivity.class);
				startActivity(intent1);
			}
			break;

		case R.id.mytab_giveflow: // 赠送流量
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定
				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent5 = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent5);
			} else {

				Intent intent2 = new Intent(this, MyTabGiveFlowActivity.class);
				startActivity(intent2);
			}
			break;

		case R.id.mytab_mytask: // 我的任务
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定
				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent6 = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent6);
			} else {
				Intent intent3 = new Intent(this, MyTabTaskActivity.class);
				startActivity(intent3);
			}
			break;

		case R.id.mytab_outmoney: // 提现
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定

				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent7 = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent7);
			} else {
				Intent intent4 = new Intent(this, MyTabOutMoneyActivity.class);
				startActivity(intent4);
			}
			break;

		case R.id.mytab_niuliubao: // 牛流宝
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定

				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent8 = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent8);
			} else {
				Intent intent5 = new Intent(this, MyTabNiuliuActivity.class);
				startActivity(intent5);
			}
			break;

		case R.id.textRight: // 签到
			if (Constance.user.getMobile() == null
					|| "".equals(Constance.user.getMobile())) {// 是否绑定

				Toast.makeText(act,
						"请先绑定手机才能愉快玩耍哦",Toast.LENGTH_SHORT).show();
				Intent intent9 = new Intent(act,
						OtherLoginBindingActivity.class);
				startActivity(intent9);
			} else {
				Intent intent10 = new Intent(this, SignActivity.class);
				startActivity(intent10);
			}
			 break;
		// Checks login state rather than a bound mobile number, then uses type from the latest
		// first-request response.
		case R.id.mtextRight: // 签到或者任务
			if (Constance.user.isLogin()) {
				if (type == 0) {
					Intent intent10 = new Intent(this, SignActivity.class);
					startActivity(intent10);
				} else if (type == 1) {
					Intent intent11 = new Intent(this, MyTabTaskActivity.class);
					startActivity(intent11);
				}
			} else {
				 Intent intent11 = new Intent(this, LoginActivity.class);
				 startActivity(intent11);
			 }
			break;
		default:
			break;
		}

	}

	/**
	 * Handles results passed in by ajaxId. Id 0 sets isSign and the two sign labels, and id 1 does
	 * nothing.
	 */
	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		switch (ajaxId) {

		case 0:
			try {
				// A missing isSign key throws here; the catch leaves both labels unchanged.
				isSign = Boolean.valueOf(data.getString("isSign"));
				if (isSign) {
					aq.id(R.id.textRight).text("今日已签到");
					aq.id(R.id.mytab_sign).text("已签到");
				} else {
					aq.id(R.id.textRight).text("今日未签到");
					aq.id(R.id.mytab_sign).text("去签到");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case 1:
			break;

		}
	}

}
