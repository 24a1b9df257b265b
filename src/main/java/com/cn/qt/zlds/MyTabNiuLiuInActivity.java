/*
 * Shows the confirmation screen after a transfer in. The header is set up first, then initview
 * puts the amount from the "niubi" intent extra into the success line, and initRate labels the two
 * later steps with the weekday and month-day of tomorrow and the day after. The left header icon
 * only closes this screen. The success button opens MyTabNiuliuActivity and finishes this one, so
 * Back does not return here.
 */
package com.cn.qt.zlds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.sc.activity.AjaxActivity;

import java.util.Calendar;

public class MyTabNiuLiuInActivity extends AjaxActivity implements OnClickListener{

	private ImageView mback;
	private ImageView mtextLeft;
	private TextView mtitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise they return null
		// and the setVisibility calls throw.
		setContentView(R.layout.activity_mytabniuliu_in);
		mback = (ImageView) findViewById(R.id.back);
		// The back icon is hidden and textLeft is shown instead, because textLeft is the view
		// wired to onClick in initview.
		mback.setVisibility(View.GONE);
		mtextLeft=(ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle=(TextView)findViewById(R.id.title);
		mtitle.setText("转入详情");
		initview();
		initRate();
	}

	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.mytab_niuliubao_insuccess_btn).clicked(this);
		// If the extra is absent, getStringExtra returns null and the concatenation prints "null"
		// inside the message.
		String niubi=getIntent().getStringExtra("niubi");
		aq.id(R.id.step_1_finish).getTextView().setText("成功转入"+niubi+"牛");
		
	}

    /**
     * Today's year, 1-based month and day of month, captured by initRate.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private void initRate(){
    	Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 gives the usual month number, e.g. 2 becomes 3.
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // 0 = Sunday ... 6 = Saturday
        int dayOfWeek=c.get(Calendar.DAY_OF_WEEK)-1;
        // Every case advances the same Calendar by one day twice: step 2 shows tomorrow and step 3
        // shows the day after. The weekday names are hard-coded per case, e.g. case 6 labels step
        // 2 "星期日" and step 3 "星期一".
        switch (dayOfWeek) {
		case 0:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期一");
			// The date is written as month-day with no zero padding. Calendar.add rolls over month
			// and year, so the day after the 30th of month 4 reads "5-1".
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期二");
			// The second add is cumulative on c, so step 3 is two days after today, not one.
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;

		case 1:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期二");
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期三");
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期三");
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期四");
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;
		case 3:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期四");
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期五");
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;
		case 4:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期五");
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期六");
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;
		case 5:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期六");
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期日");
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;
		case 6:
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_2_week).getTextView().setText("星期日");
			aq.id(R.id.step_2_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			aq.id(R.id.step_3_week).getTextView().setText("星期一");
			c.add(Calendar.DATE, 1);
			aq.id(R.id.step_3_date).getTextView().setText((c.get(Calendar.MONTH) + 1)+"-"+c.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		
        }

    }
    
	@Override
	public void onClick(View v) {

		Intent intent;
		switch (v.getId()) {

		case R.id.textLeft:
			finish();
			break;
			
		// The overview screen is started again rather than returned to, because it finishes itself
		// when it opens a transfer screen.
		case R.id.mytab_niuliubao_insuccess_btn:
			intent = new Intent(act, MyTabNiuliuActivity.class);
			startActivity(intent);
			finish();
			break;
		}

	}
}
