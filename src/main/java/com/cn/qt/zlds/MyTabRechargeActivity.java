/*
 * Lets the user pick one of five fixed 牛 coin amounts, prices the choice with a conversion rate
 * fetched from the server, and starts DLTabPayActivity with a PayModel. onCreate reads the
 * intent's type, binds the clicks, then posts request 3. success stores the returned rate in num,
 * which every later price division uses. A bubble click sets nbCount, restyles the bubbles through
 * changeTextBg and redraws the price. The recharge button checks the entered phone number and
 * passes amount, price and number to the payment screen.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.pay.zhifubao.PayModel;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值牛币
 */
public class MyTabRechargeActivity extends AjaxActivity implements OnClickListener {

	private ImageView mback,mtextLeft;
	private TextView mtitle;
	private int price = 0;
	/**
	 * Coin amount of the selected bubble; it stays 0 until a bubble is clicked.
	 */
	private int nbCount = 0;
	private String mobile = "";
	/**
	 * Sent as the convert request's type; it defaults to 1 when the launching intent has no "type"
	 * extra.
	 */
	private int type = 1;
	/**
	 * Coins per unit of money as returned by request 3. It stays 0 until success handles that
	 * reply, and every price is nbCount divided by it.
	 */
	private double num = 0;
	/**
	 * The coin amount as text, passed to the payment screen as the "bandrNum" extra.
	 */
	private String bandrNum;
	
	/** 金钱符号 **/
	private String RMB = "￥";

	/**
	 * 气泡文字的资源ID
	 */
	private int[] textResourceIds = { R.id.text1, R.id.text2, R.id.text3,
			R.id.text4, R.id.text5 };
	/**
	 * 气泡的背景图片id
	 */
	private int[] imgResourceIds = { R.id.choice1, R.id.choice2, R.id.choice3,
			R.id.choice4, R.id.choice5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabrecharge);
		// Read before ajax() runs, because the request sends this value.
		type = getIntent().getIntExtra("type",1);
		initview();
		ajax();
	}

	/**
	 * 请求兑换比例接口
	 */
	private void ajax() {
		String url = "https://www.service.example/xfour"+getString(R.string.convert_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// Id 3 routes the reply to the case 3 branch of success.
		ajaxPost(3, url, params, null);

	}

	private void initview() {
		mback=(ImageView) findViewById(R.id.back);
		// The normal back icon is hidden; textLeft serves as back and is handled by onClick.
		mback.setVisibility(View.GONE);
		mtextLeft=(ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle=(TextView) findViewById(R.id.title);
		mtitle.setText("充牛币");
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.mytab_recharge_btn).clicked(this);
		aq.id(R.id.choice1).clicked(this);
		aq.id(R.id.choice2).clicked(this);
		aq.id(R.id.choice3).clicked(this);
		aq.id(R.id.choice4).clicked(this);
		aq.id(R.id.choice5).clicked(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set in onResume rather than onCreate, so the balance from Constance.user is redrawn each
		// time the screen comes back to the foreground.
		aq.id(R.id.mytab_recharge_balance).text(
				Constance.user.getBandrCount() + "牛");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choice1:
			nbCount = 60;
			changeTextBg(0);
			// With num = 10, 60 coins give 60 / 10 = 6.0, shown as ￥6.0; the double division keeps
			// any fraction.
			aq.id(R.id.price).text(RMB+String.valueOf(nbCount/num));
			break;
		case R.id.choice2:
			nbCount = 100;
			changeTextBg(1);
			aq.id(R.id.price).text(RMB+String.valueOf(nbCount/num));
			break;
		case R.id.choice3:
			nbCount = 300;
			changeTextBg(2);
			aq.id(R.id.price).text(RMB+String.valueOf(nbCount/num));
			break;
		case R.id.choice4:
			nbCount = 500;
			changeTextBg(3);
			aq.id(R.id.price).text(RMB+String.valueOf(nbCount/num));
			break;
		case R.id.choice5:
			nbCount = 1000;
			changeTextBg(4);
			aq.id(R.id.price).text(RMB+String.valueOf(nbCount/num));
			break;
		case R.id.mytab_recharge_btn:
			mobile = aq.id(R.id.mytab_recharge_edit).getText().toString();
			// Only emptiness is checked; any non-empty text is accepted as the phone number.
			if(mobile == null || "".equals(mobile)){
				ToastTool.showLongMsg(act, "手机号码不能为空");
				return;
			}
			
			//跳转到支付页面，把商品信息、价格等参数传进去
			PayModel payModel = new PayModel();
			payModel.setTitle("为账号 "+ mobile +" 充值 "+nbCount+" 牛");
			// Uses the same division as the price label, so the amount sent matches what was
			// shown.
			payModel.setMoney(String.valueOf(nbCount/num));
			
			bandrNum=String.valueOf(nbCount);
			Intent intent = new Intent(act, DLTabPayActivity.class);
			intent.putExtra("PayModel", payModel);
			// Always 1 here, whatever type this screen was opened with.
			intent.putExtra("type", 1);
			intent.putExtra("bandrNum", bandrNum);
			intent.putExtra("mobile", mobile);
			startActivity(intent);
			break;
		case R.id.textLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 改变充值牛币气泡显示效果
	 * 
	 * @param index
	 *            被选择气泡的位置
	 */
	private void changeTextBg(int index) {
		// Only the bubble at index gets black text and the on background; the other four are reset
		// to gray and off. This works because textResourceIds and imgResourceIds list the bubbles
		// in the same order.
		for (int i = 0; i < textResourceIds.length; i++) {
			TextView text = (TextView) findViewById(textResourceIds[i]);
			if (i == index) {
				text.setTextColor(Color.BLACK);
				aq.id(imgResourceIds[i]).background(R.drawable.mytab_chongzhi_on);
			} else {
				text.setTextColor(Color.GRAY);
				aq.id(imgResourceIds[i]).background(R.drawable.mytab_chongzhi_off);
			}

		}
	}

	@Override
	public void success(int ajaxId, String result) {
		switch (ajaxId) {
		/**
		 * 返回兑换比例数据
		 */
		case 3:
			try {
				JSONObject json = new JSONObject(result);
				// Only a result of "200" updates num. Otherwise a toast appears and num keeps its
				// old value.
				if (json.getString("result").equals("200")) {
					num = Double.valueOf(json.getString("num"));					
				} else {
					ToastTool.showLongMsg(act, "获取汇率失败，请坚持网络是否连接");
				}
			} catch (JSONException e) {
				// A malformed reply is only printed; num is left unchanged.
				e.printStackTrace();
			}
			break;

		}
	}
}
