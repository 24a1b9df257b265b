/*
 * Sends a typed coin amount to a transfer-in endpoint. It first shows the user's cardinal value
 * and the maximum amount that can be moved, both rounded to two decimals. Input is checked, then
 * posted with request id 0. On a numeric 200 result it opens MyTabNiuLiuInActivity with the amount
 * and finishes; on any other result it passes the reply to dataError and toasts the server
 * message.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabNiiuLiuIntoActivity extends AjaxActivity implements View.OnClickListener {
	private ImageView mback;
	private ImageView mtextLeft;
	private TextView mtitle;
	private String type = "0";
	private String niubi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabniuliu_into);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("转入");
		mtitle.setTextColor(getResources().getColor(R.color.shallow_black));
		initview();
	}
	
	/**
	 * The button and the header icon are both routed to this activity's onClick. Balances are
	 * filled in only for a logged-in user.
	 */
	private void initview() {
		aq.id(R.id.mytab_niuliubao_into_btn).clicked(this);
		aq.id(R.id.textLeft).clicked(this);
		if(Constance.user.isLogin()){
			aq.id(R.id.mytb_niuliubao_into_cardinal).text(vidDouble(Constance.user.getCardinal())+"");
			aq.id(R.id.mytb_niuliubao_into_tips).text("本次最多可以转入"+vidDouble(Constance.user.getBandrCount())+"牛");
		}
		
	}
	
	/**
	 * Rounds a numeric string to two decimals, e.g. "3.14159" → 314.159 → 314 → 3.14; a
	 * non-numeric string makes Double.valueOf throw NumberFormatException.
	 */
	private double vidDouble(String dl){
		int j=(int)Math.round(Double.valueOf(dl)*100);
    	return j/100.0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mytab_niuliubao_into_btn:
			if(Constance.user.isLogin()){
				niubi = aq.id(R.id.mytab_niuliubao_into).getEditText().
						getText().toString().trim();
				// Only empty input and the literal strings "0", "00", "000" and "0000" are
				// rejected here. Any other text is sent as typed, and the server decides.
				if (niubi == null || "".equals(niubi)) {
					Toast.makeText(act, "输入不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if(niubi.equals("0") || niubi.equals("00")){
						Toast.makeText(act, "请输入正整数", Toast.LENGTH_SHORT).show();
					}else {
						if (niubi.equals("000")||niubi.equals("0000")){
							Toast.makeText(act, "请输入正整数", Toast.LENGTH_SHORT).show();
						}else{
							if (niubi != null) {
								String imei = Constance.getDeviceId(act);
								String url = "https://www.service.example/xfour"
										+ getString(R.string.niuliubao_into_url);
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("imei", imei);
								params.put("userId", Constance.user.getUserId());
								params.put("type", 0);
								// The amount is sent as the raw string and kept in niubi, so
								// success can forward it to the next screen.
								params.put("bandrNum", niubi);
								ajaxPost(0, url, params, null);
							}
						}
					}
				}
				
			}else{
				Toast.makeText(act, "请登录后再进行转入操作", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.textLeft:
			// The left header icon opens MyTabNiuliuActivity explicitly and finishes this screen.
			Intent intent = new Intent(act,MyTabNiuliuActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void success(int ajaxId, String result) {
		try {
			JSONObject data = new JSONObject(result);
			Object object = data.get("result");
			// object.equals(200) compares with a boxed Integer, so only a numeric 200 in the JSON
			// counts as success; a string "200" takes the error branch.
			if (object.equals(200)) {
				Toast.makeText(act, "牛币转换成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(act, MyTabNiuLiuInActivity.class);
				intent.putExtra("niubi", niubi);
				startActivity(intent);
				finish();
			} else {
				dataError(ajaxId, result);
				// getString throws if desc is missing, and that exception is only logged.
				Toast.makeText(act, data.getString("desc"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
