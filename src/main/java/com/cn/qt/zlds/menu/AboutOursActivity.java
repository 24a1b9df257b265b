/*
 * Shows a static "about us" screen: the title bar hides the back image, shows the left image as
 * the back control and sets the title, and tapping that image finishes the activity.
 */
package com.cn.qt.zlds.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.sc.activity.AjaxActivity;

/**
 * 关于我们
 */
public class AboutOursActivity extends AjaxActivity implements View.OnClickListener{

	private ImageView mback,mtextLeft;
	private TextView mtitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutour);
		 
		mback = (ImageView)findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView)findViewById(R.id.title);
		mtitle.setText("关于我们");
		 
		initview();
	}
	
	private void initview(){
		// The left image's click goes to this activity's onClick, which reacts only to textLeft.
		aq.id(R.id.textLeft).clicked(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			finish( );
			break; 
		default:
			break;
		}
		
	}
}
