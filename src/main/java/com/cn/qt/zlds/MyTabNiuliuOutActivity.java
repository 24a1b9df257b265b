/*
 * Handles the transfer-out form. initview shows the cardinal that MyTabNiuliuActivity stored on
 * Constance.user as the current balance and the most that can be moved. Pressing submit checks the
 * typed amount, keeps it in out_niubi and posts it with the device id and userId. A result of 200
 * opens MyTabNiuliuReOutActivity with that amount. Any other reply shows the server's desc text.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabNiuliuOutActivity extends AjaxActivity implements
		OnClickListener {

	private ImageView mback;
	private ImageView mtextLeft;
	private TextView mtitle;
	private String type = "1";
	/**
	 * Set in onClick and read in success, so the result screen gets the exact text that was
	 * submitted.
	 */
	private String out_niubi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabniuliu_out);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("转出");
		mtitle.setTextColor(getResources().getColor(R.color.shallow_black));
		initview();
	}

	private void initview() {
		aq.id(R.id.mytab_niuliubao_reoutBtn).clicked(this);
		aq.id(R.id.textLeft).clicked(this);

		if (Constance.user.isLogin()) {
			// The cardinal is filled only by MyTabNiuliuActivity.success, so this depends on that
			// screen having loaded first.
			aq.id(R.id.mytab_niuliubao_out_cardinal).text(
					(vidDouble(Constance.user.getCardinal())) + "");
			aq.id(R.id.mytab_niuliubao_out_cardinal_tips).text(
					"本次最多可以转出" + vidDouble(Constance.user.getCardinal()) + "牛");
		}

	}

	/**
	 * Parses the stored text and rounds to two decimals, e.g. "7.456" gives 745.6, then 746, then
	 * 7.46.
	 */
	private double vidDouble(String dl) {
		int j = (int) Math.round(Double.valueOf(dl) * 100);
		return j / 100.0;
	}

	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {

		case R.id.mytab_niuliubao_reoutBtn:
			if (Constance.user.isLogin()) {
				out_niubi = aq.id(R.id.mytab_niuliubao_out).getEditText()
						.getText().toString().trim();
				// The text is trimmed first, so input made only of spaces is caught here as empty.
				if (out_niubi == null || "".equals(out_niubi)) {
					Toast.makeText(act, "输入不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// Zero written with one to four zeros is rejected here. Other text, such as "0.0",
				// goes on to the server unchecked.
				if (out_niubi.equals("0") || out_niubi.equals("00")) {
					Toast.makeText(act, "请输入正整数", Toast.LENGTH_SHORT).show();
					break;
				}
				if (out_niubi.equals("000") || out_niubi.equals("0000")) {
					Toast.makeText(act, "请输入正整数", Toast.LENGTH_SHORT).show();
					break;
				}
				if (out_niubi != null) {
					String imei = Constance.getDeviceId(act);
					String url = "https://www.backend.example/xfour"
							+ getString(R.string.niuliubao_out_url);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("imei", imei);
					params.put("userId", Constance.user.getUserId());
					// type is sent as the integer 1, while bandrNum is the raw input string.
					params.put("type", 1);
					params.put("bandrNum", out_niubi);
					ajaxPost(0, url, params, null);
				}
				break;
			}
			// Reached only without a login, because the logged-in path always breaks above.
			Toast.makeText(act, "请登录后再进行转入操作", Toast.LENGTH_SHORT).show();
			break;

		case R.id.textLeft:
			// The overview is started anew, because it finished itself when it opened this screen.
			intent = new Intent(act, MyTabNiuliuActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}

	@Override
	public void success(int ajaxId, String result) {
		try {

			final JSONObject data = new JSONObject(result);
			Object object = data.get("result");
			// For a JSON number, get returns an Integer, so only a numeric 200 matches; a string
			// "200" falls to the else branch.
			if (object.equals(200)) {
				Toast.makeText(act, "牛币转出成功", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent(MyTabNiuliuOutActivity.this,MyTabNiuliuReOutActivity.class);
				intent.putExtra("out_niubi", out_niubi);
				startActivity(intent);
				finish();
			} else {
				// Any reply other than 200 is passed to dataError, and then the server's desc text
				// is shown.
				dataError(ajaxId, result);
				Toast.makeText(act, data.getString("desc"), Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
