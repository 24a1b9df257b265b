/*
 * Runs the withdrawal screen. onCreate posts request 3 for a rate, and success stores it in num.
 * The text watcher and the focus listener then multiply the entered amount by num and show the
 * rounded result as a ￥ preview. The radio group sets method. Commit checks the amount and the
 * account, then posts request 0 with method as "type". Until the rate reply arrives, num is 0, so
 * every preview reads ￥0.0.
 */
package com.cn.qt.zlds;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.Logger;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabOutMoneyActivity extends AjaxActivity implements
		View.OnClickListener {
	private TextView mtitle;
	private ImageView mback, mtextLeft;
	/**
	 * Sent as "type" on commit; it stays "1" unless the radio group switches it to "2".
	 */
	String method = "1";
	/**
	 * Overwritten only by a "200" reply to request 3; it keeps its last value on failure.
	 */
	private double num = 0; // 1个需要多少钱

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytaboutmoney);

		// 防止键盘自动弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initview();
		// The rate reply arrives in success under ajaxId 3, which is where num and the balance tip
		// are set.
		ajax();
	}

	private void ajax() {
		String url = "https://www.service.example/xfour" + getString(R.string.convert_url);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("type", 2);

		// Id 3 routes the reply to the rate branch of success rather than the submit branch.
		ajaxPost(3, url, params, null);
	}

	private void initview() {
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("账户提现");
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.commit).clicked(this);

		EditText edit = (EditText) findViewById(R.id.mytab_outmoney_out);
		edit.addTextChangedListener(new TextWatcher() {
			private String temp;
			@SuppressWarnings("unused")
			private int selectionStart;
			@SuppressWarnings("unused")
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				temp = editable.toString();
				// Clearing the field writes nothing, so the last preview stays on screen. For
				// example, rate 0.1 and entry 250 give 25.0, shown as "￥25.0".
				if (!temp.equals("")) {
					double dm = Double.valueOf(temp);
					double ddm = vidDouble(num * dm);
					aq.id(R.id.mytab_outmoney_text).text("￥" + ddm);
				}
			}
		});
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Recomputing on focus means a rate that arrived after the user typed is applied
				// once the field is focused again.
				if (hasFocus) {
					// 此处为得到焦点时的处理内容
					String text = aq.id(R.id.mytab_outmoney_out)
							.getText().toString();
					if (!text.equals("")) {
						double dm = Double.valueOf(text);
						aq.id(R.id.mytab_outmoney_text)
								.text("￥" + vidDouble(num * dm));
					}
				}
			}
		});

		// 选择提现方式：1 支付宝，2 财付通
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.radioButton1:
							method = "1";
							aq.id(R.id.account).getEditText()
									.setHint("请输入支付宝账号");
							break;
						case R.id.radioButton2:
							method = "2";
							aq.id(R.id.account).getEditText()
									.setHint("请输入财付通账号");
							break;
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		case R.id.commit:
			String bandrNum = aq.id(R.id.mytab_outmoney_out).getText()
					.toString();
			String account = aq.id(R.id.account).getText().toString();

			// The checks run in order: empty amount, amount below 100, empty account. Only the
			// first failure shows a toast, and no request is sent unless all three pass.
			if (bandrNum == null || bandrNum.equals("")) {
				ToastTool.showLongMsg(act, "兑换牛币不能为空");
			} else {

				if (Double.valueOf(bandrNum) < 100) {
					ToastTool.showLongMsg(act, "兑换牛币不能少于100");
				} else {

					if (account == null || account.equals("")) {
						ToastTool.showLongMsg(act, "账号不能为空");
					} else {
						String imei = Constance.getDeviceId(act);

						String url = "https://www.service.example/xfour"
								+ getString(R.string.make_bandr_url);
						Map<String, Object> params = new HashMap<String, Object>();

						params.put("userId", Constance.user.getUserId());
						params.put("imei", imei);
						// The amount is sent as an Integer parsed from the same text that the
						// check above read as a double.
						params.put("bandrNum", Integer.valueOf(bandrNum));
						params.put("type", method);
						params.put("account", account);
						params.put("name", "");
						params.put("mobile", Constance.user.getMobile());

						// The reply arrives in success under id 0, which shows the server's desc
						// and closes the screen only on result "200".
						ajaxPost(0, url, params, null);
					}
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void success(int ajaxId, String result) {
		switch (ajaxId) {
		case 3:
			try {
				JSONObject json = new JSONObject(result);

				if (json.getString("result").equals("200")) {
					num = Double.valueOf(json.getString("num"));
					Logger.e("aaaaaaaa" + num);
					// Shows the user's balance converted at the new rate; for example, a balance
					// of 300 at rate 0.1 shows "300牛=￥30.0".
					aq.id(R.id.mytab_outmoney_tips).text(Constance.user.getBandrCount() + "牛=￥"
									+ vidDouble(Double.valueOf(Constance.user
											.getBandrCount()) * num));
				} else {
					ToastTool.showLongMsg(act, "获取汇率失败，请坚持网络是否连接");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 0:
			try {
				JSONObject jsonObject = new JSONObject(result);
				// desc is shown whether or not the request succeeded, and optString gives an empty
				// string if it is absent.
				ToastTool.showShortMsg(act, jsonObject.optString("desc"));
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

	/**
	 * Rounds to two decimals: 12.345 gives Math.round(1234.5) = 1235, then 1235 / 100.00 = 12.35.
	 */
	private double vidDouble(double dl) {
		int j = (int) Math.round(dl * 100);
		return j / 100.00;
	}
}
