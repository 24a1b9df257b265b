/*
 * Shows the result of a transfer out, with the submitted amount taken from the "out_niubi" intent
 * extra. The finish button opens IndexTabActivity and closes this screen. The left header icon
 * only closes it.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.sc.activity.AjaxActivity;

public class MyTabNiuliuReOutActivity extends AjaxActivity implements OnClickListener{

	private ImageView mback;
	private ImageView mtextLeft;
	private TextView mtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytabniuliu_reout);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft=(ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle=(TextView)findViewById(R.id.title);
		mtitle.setText("结果详情");
		initview();
	}

	private void initview() {
		aq.id(R.id.mytab_niuliubao_finsh).clicked(this);
		aq.id(R.id.textLeft).clicked(this);
		// This is the trimmed input text from MyTabNiuliuOutActivity, shown as typed and not
		// rounded.
		String out_niubi = getIntent().getStringExtra("out_niubi");
		aq.id(R.id.mytab_niuliubao_out_niubi).getTextView().setText(out_niubi);
	}
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {
		
		case R.id.mytab_niuliubao_finsh:
			intent = new Intent(this, IndexTabActivity.class);
			startActivity(intent);
			finish();
			break;
			
		case R.id.textLeft:
			finish();
			break;
		}

	}
}
