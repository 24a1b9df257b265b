/*
 * Shows a sign-in calendar for the current month and lets a logged-in user sign in for the day.
 * initView fills the grid of day cells and the month title. onResume then posts a check request
 * (id 1), and its reply, through success and dataSuccess, marks the signed days, fills the reward
 * and count fields, and either disables the sign button or wires it up. Pressing the button posts
 * the sign request (id 0), whose reply shows the server's desc message and closes the screen. The
 * fields listMap, total, signNum, signReward and isSign carry the last check reply between these
 * steps.
 */
package com.cn.qt.zlds;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.Util;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.Logger;
import com.cn.sc.util.ToastTool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends AjaxActivity implements View.OnClickListener {
	private ImageView mtextLeft;
	private TextView mtitle;
	private ImageView mback;
	private boolean isSign = false;
	private int signNum = 0;// 连续签到
	/**
	 * Rows of the signList array from the check reply; they are kept from an earlier reply if a
	 * later one has no signList.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private int total;
	private String signReward;
	private int signCount;
	private int mYear;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initView();
	}

	/**
	 * The 42 day cells of a six-week, seven-column grid, in row order; day d of the month sits at
	 * index d + index - 2, where index is Calendar.DAY_OF_WEEK of the 1st (1 = Sunday).
	 */
	private int[] dayCellIds = { R.id.row_0_0, R.id.row_0_1, R.id.row_0_2,
			R.id.row_0_3, R.id.row_0_4, R.id.row_0_5, R.id.row_0_6, R.id.row_1_0,
			R.id.row_1_1, R.id.row_1_2, R.id.row_1_3, R.id.row_1_4,
			R.id.row_1_5, R.id.row_1_6, R.id.row_2_0, R.id.row_2_1,
			R.id.row_2_2, R.id.row_2_3, R.id.row_2_4, R.id.row_2_5,
			R.id.row_2_6, R.id.row_3_0, R.id.row_3_1, R.id.row_3_2,
			R.id.row_3_3, R.id.row_3_4, R.id.row_3_5, R.id.row_3_6,
			R.id.row_4_0, R.id.row_4_1, R.id.row_4_2, R.id.row_4_3,
			R.id.row_4_4, R.id.row_4_5, R.id.row_4_6, R.id.row_5_0,
			R.id.row_5_1, R.id.row_5_2, R.id.row_5_3, R.id.row_5_4,
			R.id.row_5_5, R.id.row_5_6 };

	private void initRate() {

		// Difference in day-of-month between Util.getDefaultDay() and Util.getFirstDayOfMonth();
		// the loop below labels that many cells plus one.
		int dayCount = Util.getDefaultDay().get(Calendar.DATE)
				- Util.getFirstDayOfMonth().get(Calendar.DATE);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DATE, 1);
		int index = calendar.get(Calendar.DAY_OF_WEEK);
		for (int i = 0; i < dayCellIds.length; i++) {
			// Cells before the weekday of the 1st stay blank; e.g. if the 1st is a Wednesday,
			// index is 4, cells 0 to 2 are skipped and cell 3 gets "1".
			if (i < index - 1) {
			} else if (i < dayCount + index ) {
				// The label is i - index + 2, so the last labelled cell, i = dayCount + index - 1,
				// shows dayCount + 1; with dayCount 14 the numbers run from 1 to 15.
				aq.id(dayCellIds[i]).text((i - index + 2) + "");
			}
		}
		mYear = calendar.get(Calendar.YEAR);
		String mMonth = "";

		// Maps the zero-based Calendar.MONTH to its Chinese numeral; the title is that numeral,
		// then 月, then the year.
		switch (calendar.get(Calendar.MONTH)) {
		case 0:
			mMonth = "一";
			break;
		case 1:
			mMonth = "二";
			break;
		case 2:
			mMonth = "三";
			break;
		case 3:
			mMonth = "四";
			break;
		case 4:
			mMonth = "五";
			break;
		case 5:
			mMonth = "六";
			break;
		case 6:
			mMonth = "七";
			break;
		case 7:
			mMonth = "八";
			break;
		case 8:
			mMonth = "九";
			break;
		case 9:
			mMonth = "十";
			break;
		case 10:
			mMonth = "十一";
			break;
		case 11:
			mMonth = "十二";
			break;

		}
		aq.id(R.id.ral).text(mMonth+"月" + mYear);
	}

	private void initView() {
		
		
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);

		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);

		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("签到");

		// Only the left image is wired here; the sign button gets its listener in dataSuccess, and
		// only once the check says today is not yet signed.
		aq.id(R.id.textLeft).clicked(this);
		initRate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the marks and counts are refreshed on return to the screen; a
		// logged-out user gets no request and an unmarked grid.
		if (Constance.user.isLogin()) {
			String imei = Constance.getDeviceId(act);
			String url = "https://www.api.example/xfour" + getString(R.string.sign_check_url);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("imei", imei);
			params.put("userId", Constance.user.getUserId());
			// Request id 1 routes the reply to the check branch of success.
			ajaxPost(1, url, params, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btSign:
			String imei = Constance.getDeviceId(act);
			String url = "https://www.api.example/xfour" + getString(R.string.sign_url);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", Constance.user.getUserId());
			params.put("imei", imei);
			// Request id 0 routes the reply to the sign branch of success, which closes this
			// screen.
			ajaxPost(0, url, params, null);
			break;
		case R.id.textLeft:
			finish();
			break;
		}
	}

	@Override
	public void success(int ajaxId, String result) {
		// Id 0 is the sign reply and id 1 the check reply; a parse error only prints the stack
		// trace and leaves the screen as it was.
		switch (ajaxId) {
		case 0:
			try {
				JSONObject jsonObject = new JSONObject(result);
				ToastTool.showShortMsg(act, jsonObject.getString("desc"));
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				JSONObject data = new JSONObject(result).getJSONObject("data");
				dataSuccess(ajaxId, data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		switch (ajaxId) {
		case 1:
			try {

				// Boolean.valueOf gives true only for the text "true" in any letter case, so any
				// other value leaves the button active.
				isSign = Boolean.valueOf(data.getString("isSign"));
				signNum = data.getInt("signNum");
				String x = data.opt("signReward").toString().trim();
				// A JSON null in signReward is shown as "0".
				if (x=="null"||x.equals("null")) {
					signReward = "0";
				} else {
					signReward = data.getString("signReward");
				}
				signCount = data.getInt("signCount");
				if (data.opt("signList")!=null) {
					listMap = Jsontool.jsonArray2List(data.opt("signList")
							.toString());
					total = listMap.size();
				}
				List<Date> dates = new ArrayList<Date>();
				// Every parsed date is collected in dates, but only dates in the current year and
				// month mark a cell.
				for (int i = 0; i < listMap.size(); i++) {
					String dateStr = listMap.get(i).get("date").toString();
					Logger.e(dateStr + "");
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						Date date = sdf.parse(dateStr);
						Logger.e(date.getDay() + "" + date.getYear());

						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.DATE, 1);
						int index = calendar.get(Calendar.DAY_OF_WEEK);
						// Day of month of the sign date; with the grid layout it selects cell
						// index + pos - 2, e.g. the 10th of a month starting on a Sunday (index 1)
						// is cell 9.
						int pos = date.getDate();
						
						Logger.e(date.getMonth() + "----"
								+ calendar.get(Calendar.MONTH));
						
						// Date.getYear counts from 1900, hence the offset before comparing with
						// Calendar.YEAR.
						if (date.getYear() + 1900 == calendar.get(Calendar.YEAR)
								&& date.getMonth() == calendar.get(Calendar.MONTH)) {
							
							String da = "";
							switch (calendar.get(Calendar.MONTH)) {
							case 0:
								da = "一";
								break;
							case 1:
								da = "二";
								break;
							case 2:
								da = "三";
								break;
							case 3:
								da = "四";
								break;
							case 4:
								da = "五";
								break;
							case 5:
								da = "六";
								break;
							case 6:
								da = "七";
								break;
							case 7:
								da = "八";
								break;
							case 8:
								da = "九";
								break;
							case 9:
								da = "十";
								break;
							case 10:
								da = "十一";
								break;
							case 11:
								da = "十二";
								break;

							}
							// Writes the same month title that initRate set.
							aq.id(R.id.ral).text(da+"月" + calendar.get(Calendar.YEAR));

							aq.id(dayCellIds[index + pos - 2]).background(
									R.drawable.qd_qq);
						}
						dates.add(date);
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}
				
				
				
				// The rewards shown for the first, second and third consecutive days are one, two
				// and three times signCount; e.g. signCount 5 gives 5, 10 and 15 牛.
				int firstDay = signCount*1;
				int secondDay = signCount*2;
				int thirdDay = signCount*3;

				aq.id(R.id.mytab_sign_fristDay).text(firstDay+"牛");
				aq.id(R.id.mytab_sign_secondDay).text(secondDay+"牛");
				aq.id(R.id.mytab_sign_thirdDay).text(thirdDay+"牛");
				aq.id(R.id.mytab_sign_continue).text(signNum+"");
				aq.id(R.id.mytab_sign_total).text(total+"");
				aq.id(R.id.mytab_sign_niubi).text(signReward);




				// When already signed, the button is made non-clickable and relabelled; otherwise
				// this activity becomes its listener, which is the only way onClick sees btSign.
				if (isSign) {
					aq.id(R.id.btSign).clickable(false);
					aq.id(R.id.btSign).text("今天已签到");
				} else {
					aq.id(R.id.btSign).clicked(this);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
