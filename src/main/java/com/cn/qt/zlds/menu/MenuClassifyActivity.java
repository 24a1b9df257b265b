/*
 * Offers eight category buttons. Each one reopens IncomeAndPayActivity with the "resource" extra
 * set to its number as a string, "0" through "7", and then finishes this screen. The back image
 * also reopens IncomeAndPayActivity, but with no extra, so that screen falls back to resources 0.
 * IncomeAndPayActivity finishes itself when it opens this screen, so each path leaves a single
 * fresh list screen behind.
 */
package com.cn.qt.zlds.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.sc.activity.AjaxActivity;

/**
 * 分类详情
 */
public class MenuClassifyActivity extends AjaxActivity implements View.OnClickListener{
	
	private ImageView mback,mtextLeft;
	private TextView mtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_classify);

		initview();
	}

	private void initview() {
		mback = (ImageView)findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView)findViewById(R.id.title);
		mtitle.setText("分类详情");
		
		// Each button must be registered here to reach onClick; an id added to the layout without
		// a clicked call does nothing.
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.resources_0).clicked(this);
		aq.id(R.id.resources_1).clicked(this);
		aq.id(R.id.resources_2).clicked(this);
		aq.id(R.id.resources_3).clicked(this);
		aq.id(R.id.resources_4).clicked(this);
		aq.id(R.id.resources_5).clicked(this);
		aq.id(R.id.resources_6).clicked(this);
		aq.id(R.id.resources_7).clicked(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			// Back does not just finish here, because the list screen that opened this one has
			// already finished itself; it starts a new, unfiltered list instead.
			Intent intent2 = new Intent (act,IncomeAndPayActivity.class);
			startActivity(intent2);
			finish();
			break;

		// The cases differ only in the string sent, and IncomeAndPayActivity parses it with
		// Integer.parseInt, so it must stay numeric.
		case R.id.resources_0:
			Intent intent1 = new Intent();
			intent1.putExtra("resource", "0");
			intent1.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent1);
			finish();
			break;

		case R.id.resources_1:

			Intent intent3 = new Intent();
			intent3.putExtra("resource", "1");
			intent3.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent3);
			finish();
			break;
		case R.id.resources_2:
			Intent intent4 = new Intent();
			intent4.putExtra("resource", "2");
			intent4.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent4);
			finish();
			break;

		case R.id.resources_3:
			Intent intent5 = new Intent();
			intent5.putExtra("resource", "3");
			intent5.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent5);
			finish();
			break;

		case R.id.resources_4:
			Intent intent6 = new Intent();
			intent6.putExtra("resource", "4");
			intent6.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent6);
			finish();
			break;

		case R.id.resources_5:
			Intent intent7 = new Intent();
			intent7.putExtra("resource", "5");
			intent7.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent7);
			finish();
			break;
		case R.id.resources_6:
			Intent intent8 = new Intent();
			intent8.putExtra("resource", "6");
			intent8.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent8);
			finish();
			break;
		case R.id.resources_7:
			Intent intent9 = new Intent();
			intent9.putExtra("resource", "7");
			intent9.setClass(act, IncomeAndPayActivity.class);
			startActivity(intent9);
			finish();
			break;
		}
	}

}
