/*
 * Shows the item to pay for and runs the payment. onCreate reads a serialized PayModel and a type
 * from the intent. The pay button builds an order string and runs PayTask.pay on a background
 * thread, and the handler takes the result back on the main thread to open a success or failure
 * page. That page is started for a result, and when it returns RESULT_OK this page finishes too.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.qt.zlds.pay.zhifubao.PayModel;
import com.cn.sc.activity.AjaxActivity;

/**
 * 支付：显示商品和价格，通过支付宝支付
 */
public class DLTabPayActivity extends AjaxActivity implements View.OnClickListener {

	private ImageView mback, mtextLeft;
	private TextView mtitle;
	private PayModel payModel;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dltab_pay);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("支付");

		// The caller must put a PayModel under "PayModel"; without it the next lines fail on null.
		payModel = (PayModel) getIntent().getSerializableExtra("PayModel");
		// type defaults to 0 and is only passed on to the success page.
		type = getIntent().getIntExtra("type", 0);
		aq.id(R.id.dltab_pay_title).text(payModel.getTitle());
		aq.id(R.id.dltab_pay_money).text(payModel.getMoney() + "元");

		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.dltab_pay_btn).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		case R.id.dltab_pay_btn:
			// Each field is wrapped in quotes and the pairs are joined by "&", with values
			// inserted as they are. For example, title "A", desc "B" and money "10" give
			// subject="A"&body="B"&total_fee="10".
			final String orderInfo = "subject=\"" + payModel.getTitle() + "\"&body=\""
					+ payModel.getDesc() + "\"&total_fee=\"" + payModel.getMoney() + "\"";
			// 支付要在子线程里调用
			new Thread() {
				public void run() {
					// pay blocks this thread until it finishes; its result string travels as the
					// obj of message 0.
					String result = new PayTask(DLTabPayActivity.this).pay(orderInfo);
					handler.sendMessage(handler.obtainMessage(0, result));
				}
			}.start();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			// Only the exact string "9000" opens the success page; any other result, null
			// included, opens the failure page.
			if ("9000".equals(msg.obj)) {
				intent = new Intent(act, MyTabPaySuccessActivity.class);
				intent.putExtra("successMessage", "支付成功：" + payModel.getTitle());
				intent.putExtra("type", type);
				// bandrNum is forwarded from this activity's own intent, not from Constance.user.
				intent.putExtra("bandrNum", getIntent().getStringExtra("bandrNum"));
			} else {
				intent = new Intent(act, MyTabPayFailActivity.class);
				intent.putExtra("failMessage", "支付未完成，请重新支付");
			}
			startActivityForResult(intent, 0);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this page open so the user can pay again.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
