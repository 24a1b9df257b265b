/*
 * Lets a logged-in user give a traffic card to another mobile number, paid from a coin balance.
 * Typing an 11-character number posts a card query with request id 0, and a successful reply fills
 * listMap, which initdata binds to the grid. Tapping a card compares its price with the user's
 * balance and rewires the single action button either to post the gift with request id 1 or to
 * open the recharge screen. Both replies arrive in success, told apart by that id, and a
 * successful gift closes the screen. A user who is not logged in is sent to LoginActivity at once.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.adapter.GiveFlowAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.user.LoginActivity;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.activity.AjaxData;
import com.androidquery.AQuery;
import com.cn.sc.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabGiveFlowActivity extends AjaxActivity {
	private ImageView mback;// 返回键

	private TextView mtitle;// 标题

	private ImageView mtextLeft;// 首页

	private GridView gridview;// 流量列表

	private String bandrNum = null;// 用户所拥有的流量k
	/**
	 * Rows from the last successful card query, each read by the keys "conversionPrice" and
	 * "cardId"; the adapter and the click handler share this list, so it is cleared and refilled
	 * in place rather than replaced.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private GiveFlowAdapter giveFlowAdapter;
	/**
	 * Price of the tapped card and the user's balance, both parsed again on each tap and compared
	 * in showGiveOrRecharge; both start at 0.
	 */
	int conversionPrice;//评估金额
	int balance;// 断断牛币余额
	/**
	 * Trimmed field text saved when the card query is sent, and later used as the gift target.
	 */
	private String mobile;
	private String mpageData;
	int mbandrNum;
	int mbalance;
	private String firstPost = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabgiveflow);
		// 隐藏返回键
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		// 显示首页
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("送流量");
		ImageView mtextLeft = (ImageView) findViewById(R.id.textLeft);
		gridview = (GridView) findViewById(R.id.gridview);

		mtextLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// initview checks the login state first, so a logged-out user is redirected before any
		// listener is attached to the phone field.
		initview();

	}

	/**
	 * 初始化流量列表 默认是没有数据的 输入完整的手机号码之后，就可以拿到数据
	 */
	private void initdata() {
		// Runs after each successful query, building a fresh adapter over the shared listMap and
		// attaching the click handler again.
		giveFlowAdapter = new GiveFlowAdapter(act, listMap,
				R.layout.menu_giveflow);
		gridview.setAdapter(giveFlowAdapter);
		giveFlowAdapter.notifyDataSetChanged();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the tapped cell for highlighting; notifyDataSetInvalidated makes the grid
				// redraw every cell, so the old highlight is cleared.
				giveFlowAdapter.setSelectedPosition(position);
				giveFlowAdapter.notifyDataSetInvalidated();
				String priceText = listMap.get(position).get("conversionPrice")
						.toString();
				String bandrCount =Constance.user.getBandrCount();
				// Parse failures are swallowed, so the fields keep their earlier values (0 before
				// the first tap) and the balance check uses those.
				try {
					conversionPrice = Integer.parseInt(priceText);
					balance = Integer.parseInt(bandrCount);
				} catch (Exception e) {
				}
				// Positions 0 to 15 all take the same path; a tap at position 16 or later only
				// moves the highlight and leaves the button as it was.
				switch (position) {
				case 0:
					String cardId_0 = listMap.get(position).get("cardId")
							.toString();
					String price_0 = listMap.get(position).get("conversionPrice")
							.toString();
					showGiveOrRecharge(price_0, cardId_0);
					break;
				case 1:
					String price_1 = listMap.get(position).get("conversionPrice")
							.toString();
					String cardId_1 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_1, cardId_1);
					break;
				case 2:
					String price_2 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_2 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_2, cardId_2);
					break;
				case 3:
					String price_3 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_3 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_3, cardId_3);
					break;
				case 4:
					String price_4 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_4 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_4, cardId_4);
					break;
				case 5:
					String price_5 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_5 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_5, cardId_5);
					break;
				case 6:
					String price_6 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_6 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_6, cardId_6);
					break;
				case 7:
					String price_7 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_7 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_7, cardId_7);
					break;
				case 8:
					String price_8 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_8 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_8, cardId_8);
					break;
				case 9:
					String price_9 = listMap.get(position)
							.get("conversionPrice").toString();
					String cardId_9 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_9, cardId_9);
					break;
				case 10:
					String price_10 = listMap.get(position).get(
							"conversionPrice").toString();
					String cardId_10 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_10, cardId_10);
					break;
				case 11:
					String price_11 = listMap.get(position).get(
							"conversionPrice").toString();
					String cardId_11 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_11, cardId_11);
					break;
				case 12:
					String price_12 = listMap.get(position).get(
							"conversionPrice").toString();
					String cardId_12 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_12, cardId_12);
					break;
				case 13:
					String price_13 = listMap.get(position).get(
							"conversionPrice").toString();
					String cardId_13 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_13, cardId_13);
					break;
				case 14:
					String price_14 = listMap.get(position).get(
							"conversionPrice").toString();
					String cardId_14 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_14, cardId_14);
					break;
				case 15:
					String price_15 = listMap.get(position).get(
							"conversionPrice").toString();
					String cardId_15 = listMap.get(position).get("cardId")
							.toString();
					showGiveOrRecharge(price_15, cardId_15);
					break;
				default:
					break;
				}
			}

			// The branch depends on balance >= price: with a balance of 50, a price of 30 shows
			// the give button and a price of 80 shows the recharge button. Each call replaces the
			// button's listener, so only the last tapped card counts.
			private void showGiveOrRecharge(final String price, final String cardId) {
				if (balance >= conversionPrice) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.mytab_giveflow_layout);
					layout.setVisibility(View.GONE);
					aq.id(R.id.mytab_giveflow_niubiValue).getTextView()
							.setVisibility(View.VISIBLE);
					aq.id(R.id.mytab_giveflow_niubiValue).text(price);
					aq.id(R.id.mytab_giveflow_niubiValue_tips).getTextView()
							.setVisibility(View.VISIBLE);
					aq.id(R.id.mytab_giveflow_niubiValue_tips_1).getTextView()
							.setVisibility(View.VISIBLE);
					aq.id(R.id.mytab_giveflow_give_btn).getButton()
							.setText("立即赠送");
					Button giveFlow = (Button) findViewById(R.id.mytab_giveflow_give_btn);
					giveFlow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String imei = Constance.getDeviceId(act);
							String url = "https://www.service.example/xfour"
									+ getString(R.string.giveflow_url_new);
							// The gift targets the number saved when the last card query was sent,
							// together with the tapped card's id. Request id 1 routes the reply to
							// the gift branch of success.
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("imei", imei);
							params.put("userId", Constance.user.getUserId());
							params.put("cardId", cardId);
							params.put("mobile", mobile);
							ajaxPost(1, url, params, null);
						}
					});

				} else {
					aq.id(R.id.mytab_giveflow_niubiValue).getTextView()
							.setVisibility(View.GONE);
					aq.id(R.id.mytab_giveflow_niubiValue_tips).getTextView()
							.setVisibility(View.GONE);
					aq.id(R.id.mytab_giveflow_niubiValue_tips_1).getTextView()
							.setVisibility(View.GONE);
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.mytab_giveflow_layout);
					layout.setVisibility(View.VISIBLE);
					aq.id(R.id.mytab_giveflow_niubiValue_false).text("牛币不足");
					aq.id(R.id.mytab_giveflow_give_btn).getButton()
							.setText("牛币不足，请立即充牛");
					Button recharge = (Button) findViewById(R.id.mytab_giveflow_give_btn);
					recharge.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(act,
									MyTabRechargeActivity.class);
							startActivity(intent);
							// The recharge screen is opened and this screen is finished, so
							// backing out of recharge does not return here.
							finish();
						}
					});
				}
			}
		});

	}

	/**
	 * 初始化页面
	 */
	private void initview() {
		// 判断是否登陆
		if (Constance.user.isLogin()) {
			// 输入手机号码所触发的事件（接口）
			EditText giveMobile = (EditText) findViewById(R.id.mytab_giveflow_mobile);
			// Only afterTextChanged acts, and it reads the text that onTextChanged has just saved
			// in temps.
			giveMobile.addTextChangedListener(new TextWatcher() {
				private CharSequence temps;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					temps = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Length is checked on the untrimmed text. Exactly 11 characters sends a
					// query, and any other length resets the page to its empty state.
					if (temps.length() == 11) {
						// 先判断再进行操作
						mobile = aq.id(R.id.mytab_giveflow_mobile).getEditText()
								.getText().toString().trim();
						// 输入完整电话号码之后，进行接口调用显示流量
						String url = "https://www.service.example/xfour"
								+ getString(R.string.card_url);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("type", 0);
						params.put("mobile", mobile);
						// Request id 0 routes the reply to the card-list branch of success. Every
						// edit that leaves 11 characters sends a new request.
						ajaxPost(0, url, params, null);

					} else {
						// Resets the page: clears the rows, shows the hint, shows a price of 0 and
						// removes the button's listener, so nothing is given until a card is
						// tapped again.
						listMap.clear();
						aq.id(R.id.gridview_text).getTextView()
								.setVisibility(View.VISIBLE);
						aq.id(R.id.gridview_text).text(
								"输入完整手机号码后，才能显示赠送面额哦");
						aq.id(R.id.mytab_giveflow_niubiValue).getTextView()
								.setVisibility(View.VISIBLE);
						aq.id(R.id.mytab_giveflow_niubiValue).text("0");
						aq.id(R.id.mytab_giveflow_niubiValue_tips)
								.getTextView().setVisibility(View.VISIBLE);
						aq.id(R.id.mytab_giveflow_niubiValue_tips_1)
								.getTextView().setVisibility(View.VISIBLE);
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.mytab_giveflow_layout);
						layout.setVisibility(View.GONE);

						aq.id(R.id.mytab_giveflow_give_btn).getButton()
								.setText("立即赠送");
						aq.id(R.id.mytab_giveflow_give_btn).getButton()
								.setOnClickListener(null);// 未选面额，按钮不赠送

					}
				}
			});
		} else {// 如果没有登陆就直接回到登录界面
			// Redirects to login and finishes, so the phone field never gets a watcher when the
			// user is logged out.
			Toast.makeText(act, "请登录之后再进行操作", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(act, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the shown balance from the shared user object each time the screen comes to
		// the front.
		if (Constance.user.isLogin()) {
			aq.id(R.id.mytab_giveflow_balance).text(//用户余额
					Constance.user.getBandrCount() + "牛");
		}
	};

	// 判断服务器的回调(这里是从服务器返回来的数据)
	@Override
	public void success(int ajaxId, String result) {
		// ajaxId is the id passed to ajaxPost: 0 is the card query and 1 is the gift.
		switch (ajaxId) {
		case 0:
			try {
				JSONObject data = new JSONObject(result);
				// The server's desc is toasted on every reply, before the result is checked.
				ToastTool.showShortMsg(act, data.optString("desc"));
				JSONObject dataData = data.getJSONObject("data");
				String datainn = dataData.getString("pageData");
				String rel0 = data.getString("result");
				// getString turns a JSON null pageData into the text "null", so both forms mean
				// the number is outside the covered area. A missing data or pageData key throws,
				// and the exception is only logged.
				if (datainn == null || datainn.equals("null")) {
					listMap.clear();
					aq.id(R.id.gridview_text).getTextView()
							.setVisibility(View.VISIBLE);
					aq.id(R.id.gridview_text)
							.text("亲，该手机号码不在可送流量的业务范围内，更多城市将在今后陆续支持。感谢你对我们的支持。");
				} else {

					// Rows are replaced only when result is "200"; any other result leaves the
					// grid showing what it had before.
					if (rel0.equals("200")) {
						listMap.clear();
						// AjaxData.getListData parses the full response text again to build the
						// row maps.
						List<Map<String, Object>> mlistMap = AjaxData
								.getListData(result);
						listMap.addAll(mlistMap);
						if (listMap.size() == 0) {
							ToastTool.showShortMsg(act, "暂无数据");
						}
						aq.id(R.id.gridview_text).getTextView()
								.setVisibility(View.GONE);// 流量界面的文本
						initdata();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				JSONObject jsonObject = new JSONObject(result);
				ToastTool.showShortMsg(act, jsonObject.optString("desc"));
				// A "200" result closes the screen; any other result leaves it open, with only the
				// desc toast shown.
				if (jsonObject.getString("result").equals("200")) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
