/*
 * Shows the balance screen. Each time it resumes with a logged-in user, it posts the device id and
 * userId and fills the balance and interest views from the reply. success reads data.bandr and
 * stores the cardinal on Constance.user, where MyTabNiuliuOutActivity later reads it as the
 * transfer-out limit. Every figure is rounded to two decimals. The out and in buttons open their
 * screens and finish this one.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabNiuliuActivity extends AjaxActivity implements
		OnClickListener {

	private ImageView mback;
	private ImageView mtextLeft;
	private TextView mtitle;
	private String mcardinal;
	private String mbandr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabniuliu);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("牛流宝");
		initview();
	}

	private void initview() {
		aq.id(R.id.mytab_niuliu_outbtn).clicked(this);
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.mytab_niuliu_inbtn).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fetch sits in onResume so the figures refresh whenever the screen comes back. With
		// no login no request is sent and the views keep their layout text.
		if (Constance.user.isLogin()) {
			String imei = Constance.getDeviceId(act);
			String url = "https://www.backend.example/xfour"
					+ getString(R.string.niuliubao_index_url);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			params.put("userId", Constance.user.getUserId());
			// ajaxId 0 is the only request this screen makes, so success does not branch on the
			// id.
			ajaxPost(0, url, params, null);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.mytab_niuliu_outbtn:
			Intent intent = new Intent(this, MyTabNiuliuOutActivity.class);
			startActivity(intent);
			finish();
			break;
			
		case R.id.mytab_niuliu_inbtn:
			Intent intent2 = new Intent(act, MyTabNiiuLiuIntoActivity.class);
			startActivity(intent2);
			finish();
			break;
			
		case R.id.textLeft:
			finish();
			break;
		}

	}

	@Override
	public void success(int ajaxId, String result) {
		try {
			final JSONObject data = new JSONObject(result);
			// A missing data or bandr key throws a JSONException, which is caught and logged. The
			// views are only set after all six values parse, so a failure updates none of them,
			// though the cardinal may already be stored.
			JSONObject object = (JSONObject) data.get("data");
			JSONObject bandr = (JSONObject) object.get("bandr");
			double cardinal = Double.valueOf(vidString(bandr
					.getString("cardinal")));
			// The value is stored as text through concatenation, e.g. 12.5 becomes "12.5".
			// MyTabNiuliuOutActivity parses it back with Double.valueOf.
			Constance.user.setCardinal(cardinal + "");
			double yesterday = Double.valueOf(vidString(bandr
					.getString("yesterdayInterest")));
			double allInterest = Double.valueOf(vidString(bandr
					.getString("allInterest")));
			double weekInterest = Double.valueOf(vidString(bandr
					.getString("weekInterest")));
			double monthInterest = Double.valueOf(vidString(bandr
					.getString("monthInterest")));
			double rate = Double.valueOf(vidString(bandr
					.getString("rate")));

			aq.id(R.id.mytab_niuliubao_cardinal).text(
					vidDouble(cardinal) + "");
			aq.id(R.id.mytab_outmoney_niuliubao_profit).text(
					vidDouble(yesterday) + "");
			aq.id(R.id.niuliubao_allInterest).text(vidDouble(allInterest) + "");
			aq.id(R.id.niuliubao_weekInterest).text(vidDouble(weekInterest) + "");
			aq.id(R.id.niuliubao_monthInterest).text(vidDouble(monthInterest) + "");
			aq.id(R.id.niuliubao_rate).text(vidDouble(rate) + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rounds to two decimals by scaling, rounding and scaling back, e.g. 3.14159 gives 314.159,
	 * then 314, then 3.14. This holds while dl*100 fits in an int.
	 */
	private double vidDouble(double dl) {
		int j = (int) Math.round(dl * 100);
		return j / 100.0;
	}

	/**
	 * An empty field becomes "0" so that Double.valueOf gets a number instead of throwing
	 * NumberFormatException.
	 */
	private String vidString(String str) {
		if (str.equals("")) {
			str = "0";
		}
		return str;
	}

}
