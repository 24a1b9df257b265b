/*
 * Shows the user's level. onCreate reads the experience string from Constance.user and turns it
 * into an int, then initData uses fixed experience bands to pick the tier icon for
 * myrank_rankiIcon and the progress image for the ver view. The rank button opens
 * HowUpgradeActivity and the left image finishes the screen. Each onResume posts the device ID,
 * user ID and mobile as request 0, while the images are drawn only from the experience read in
 * onCreate.
 */
package com.cn.qt.zlds.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * MyRank等级详情
 */
public class MenuMyRankActivity extends AjaxActivity implements View.OnClickListener {
	
	private ImageView mback,mtextLeft;
	private TextView mtitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_myrank);

		// An empty string means 0; any other value must be a decimal integer string, or
		// Integer.valueOf throws.
		if (Constance.user.getExperience().equals("")) {
			experience = 0;
		}else {
			experience = Integer.valueOf(Constance.user.getExperience());
		}
		
		initview();
		// Must come after the assignment above, because initData reads the experience field.
		initData();
	}
	private int experience = 0;
	private void initData () {
		ImageView img = (ImageView) findViewById(R.id.ver);
		
		// There are six tiers: 1–199, 200–999, 1000–4999, 5000–24999, 25000–124999, and 125000 and
		// up, each with its own tier icon; 0 or below sets no tier icon.
		if (experience>0&&experience<200) {
			aq.id(R.id.myrank_rankiIcon).background(R.drawable.wddj_blueicon6);
			// The first tier steps every 50 points; for example, 120 falls in 100–149 and shows
			// a_12.
			if (experience>0&&experience<50) {
				img.setBackgroundResource(R.drawable.a_10);
			}else if (experience>=50&&experience<100) {
				img.setBackgroundResource(R.drawable.a_11);
			}else if (experience>=100&&experience<150) {
				img.setBackgroundResource(R.drawable.a_12);
			}else if (experience>=150&&experience<200) {
				img.setBackgroundResource(R.drawable.a_13);
			}
		}else if (experience>=200&&experience<1000) {
			aq.id(R.id.myrank_rankiIcon).background(R.drawable.wddj_blueicon5);
			// From this tier up, the exact lower bound has its own image and the rest of the band
			// is split into three nearly equal parts; for example, 600 falls in 466–731 and shows
			// a_16, while exactly 200 shows a_14.
			if (experience==200) {
				img.setBackgroundResource(R.drawable.a_14);
			}else if (experience>200&&experience<466) {
				img.setBackgroundResource(R.drawable.a_15);
			}else if (experience>=466&&experience<732) {
				img.setBackgroundResource(R.drawable.a_16);
			}else if (experience>=732&&experience<1000) {
				img.setBackgroundResource(R.drawable.a_17);
			}
		}else if (experience>=1000&&experience<5000) {
			aq.id(R.id.myrank_rankiIcon).background(R.drawable.wddj_blueicon4);
			if (experience==1000) {
				img.setBackgroundResource(R.drawable.a_18);
			}else if (experience>1000&&experience<2333) {
				img.setBackgroundResource(R.drawable.a_19);
			}else if (experience>=2333&&experience<3666) {
				img.setBackgroundResource(R.drawable.a_20);
			}else if (experience>=3666&&experience<5000) {
				img.setBackgroundResource(R.drawable.a_21);
			}
		}else if (experience>=5000&&experience<25000) {
			aq.id(R.id.myrank_rankiIcon).background(R.drawable.wddj_blueicon3);
			if (experience==5000) {
				img.setBackgroundResource(R.drawable.a_22);
			}else if (experience>5000&&experience<11666) {
				img.setBackgroundResource(R.drawable.a_23);
			}else if (experience>=11666&&experience<18332) {
				img.setBackgroundResource(R.drawable.a_24);
			}else if (experience>=18332&&experience<25000) {
				img.setBackgroundResource(R.drawable.a_25);
			}
		}else if (experience>=25000&&experience<125000) {
			aq.id(R.id.myrank_rankiIcon).background(R.drawable.wddj_blueicon2);
			if (experience==25000) {
				img.setBackgroundResource(R.drawable.a_26);
			}else if (experience>25000&&experience<58333) {
				img.setBackgroundResource(R.drawable.a_27);
			}else if (experience>=58333&&experience<91666) {
				img.setBackgroundResource(R.drawable.a_28);
			}else if (experience>=91666&&experience<125000) {
				img.setBackgroundResource(R.drawable.a_29);
			}
		}else if (experience>=125000) {
			// The top tier has a single image and no subdivisions.
			aq.id(R.id.myrank_rankiIcon).background(R.drawable.wddj_blueicon1);
			img.setBackgroundResource(R.drawable.a_30);
		}else {
			// Reached only for experience 0 or below, since every positive value falls in one of
			// the bands above.
			img.setBackgroundResource(R.drawable.a_1);
		}
		
	}
	
	private void initview() {
		mback = (ImageView)findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView)findViewById(R.id.title);
		mtitle.setText("我的等级");
		
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.myrank_rankbtn).clicked(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen returns to the front, for example back from
		// HowUpgradeActivity, not only when it is first shown.
		String imei = Constance.getDeviceId(act);

		String url = "https://www.app-server.example/xfour" + getString(R.string.index_baseMessage_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("imei", imei);
		params.put("userId",  Constance.user.getUserId());
		params.put("mobile",  Constance.user.getMobile());
		ajaxPost(0, url, params, null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.myrank_rankbtn:
			Intent intent = new Intent(act,HowUpgradeActivity.class);
			startActivity(intent);
			break;
		case R.id.textLeft:
			finish( );
			break;
		}
	}

	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		switch(ajaxId){
		case 0:
			break;
		}

	}

}
