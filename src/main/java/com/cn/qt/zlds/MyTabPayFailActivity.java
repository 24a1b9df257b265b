/*
 * Shows the payment-failure text passed in the "failMessage" extra. The back arrow only finishes,
 * while the button finishes with RESULT_OK, so the caller can tell the two exits apart.
 */
package com.cn.qt.zlds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.sc.activity.AjaxActivity;
import com.androidquery.AQuery;

public class MyTabPayFailActivity extends AjaxActivity implements View.OnClickListener {
	
	private TextView mtitle;
	private ImageView mback, mtextLeft;
	private TextView mTip;
	private String tip = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytab_payfail);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("支付");
		mTip = (TextView) findViewById(R.id.mytab_payfail_tip);
		// Read once in onCreate; a later intent does not change the shown text.
		tip = this.getIntent().getStringExtra("failMessage");
		mTip.setText(tip);
		initview();
	}
	
	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.mytab_payfail_btn).clicked(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		case R.id.mytab_payfail_btn:
			// RESULT_OK has to be set before finish so that it reaches the starting activity.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}

	}

}
