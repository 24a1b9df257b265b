/*
 * Runs a daily scratch-ticket screen driven by three chained POST requests, which success tells
 * apart by ajaxId. onCreate loads the winners list (2). Its reply sends the ready request (0),
 * whose reply sets count, balance, cost, bandrNum and grade and arms the touch listener. A touch
 * then sends the make request (1) with those values and shows the prize text. The flag field
 * limits each arming to one make request, and the chip button rearms it.
 */
package com.cn.qt.zlds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.qt.zlds.adapter.NiuAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.view.GuaNiucaiView;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.AQuery;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLTabScratchLotteryActivity extends AjaxActivity implements
		View.OnClickListener {
	private GuaNiucaiView guaView;
	private ImageView mtextLeft, mback;
	private TextView mtitle;
	private ListView listView;
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private boolean flag = true;
	private int balance;
	private int needNiubi;
	private int count;
	private String needBandr;
	private String bandrCount;
	private String bandrNum;
	private String grade;
	private String niucaiContent;
	private String ticketPromt;
	private NiuAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zltab_scratchlottery);
		initview();
		getTicketList();
	}

	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("刮牛彩");
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.gnc_6).copy(Bitmap.Config.ARGB_8888, true);
		guaView = (GuaNiucaiView) findViewById(R.id.guagua);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(),
				bitmap.getHeight());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		guaView.setLayoutParams(params);
		guaView.refresh(act);
		aq.id(R.id.chip).clicked(this);
		listView = (ListView) this.findViewById(R.id.listView);
	}

	private void setgua() {
		guaView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first ACTION_DOWN after arming sends a request. Returning false passes
				// the event on to the view's own handling, so scratching still works.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					if (flag) {
						flag = false;
						makeAjax();
						// The label counts the scratch just started, so count 4 shows 10 - 4 - 1 =
						// 5.
						aq.id(R.id.count).text("还可以刮" + (10 - count - 1) + "次");
					}
				}
				return false;
			}
		});
	}

	private void getTicketList() {
		String url = "https://www.server.example/xfour" + getString(R.string.get_ticket_url);
		Map<String, Object> params = new HashMap<String, Object>();
		ajaxPost(2, url, params, null);
	}

	private void readyAjax() {
		String deviceId = Constance.getDeviceId(act);
		String url = "https://www.server.example/xfour" + getString(R.string.ready_ticket_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Constance.user.getUserId());
		params.put("imei", deviceId);
		ajaxPost(0, url, params, null);
	}

	private void makeAjax() {
		String deviceId = Constance.getDeviceId(act);
		String url = "https://www.server.example/xfour" + getString(R.string.make_ticket_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Constance.user.getUserId());
		params.put("imei", deviceId);
		params.put("bandrNum", bandrNum);
		params.put("grade", grade);
		ajaxPost(1, url, params, null);
	}

	@Override
	public void success(int ajaxId, String result) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(result);
			// Any result other than "200" goes to the else branch, which locks the chip and sets
			// the remaining count to 0.
			if (jsonObj.getString("result").equals("200")) {
				jsonObj = jsonObj.getJSONObject("data");
				Logger.e("aaaaaaaaa" + jsonObj);
				switch (ajaxId) {
				case 0:
					try {
						needBandr = jsonObj.getString("needBandr");
						// count is the number of scratches already made today, out of a limit of
						// 10.
						count = Integer.valueOf(jsonObj.getString("count"));
						aq.id(R.id.count).text("还可以刮" + (10 - count) + "次");
						bandrNum = jsonObj.getString("bandrNum");
						bandrCount = jsonObj.getString("bandrCount");
						try {
							// If either value fails to parse, balance and needNiubi keep their
							// previous values, which are 0 at first.
							balance = Integer.parseInt(bandrCount);
							needNiubi = Integer.parseInt(needBandr);
						} catch (Exception e) {
							System.out.println("字符串转换为整型失败");
						}
						grade = jsonObj.getString("ticketClass");
						ticketPromt = jsonObj.getString("ticketPromt");
						guaView.setCount(count);

						// Counts 0–2 are free. Counts 3–9 cost needBandr and need balance >=
						// needNiubi. Counts of 10 or more end the day. For example, count 4 with
						// balance 3 and needNiubi 5 disables the chip without arming the listener.
						if (count >= 0 && count < 3) {
							aq.id(R.id.chip).text("免费再刮一次");
							setgua();
						} else if (count >= 3 && count < 10) {
							if (balance < needNiubi) {
								aq.id(R.id.chip).text("余额不足，请充值").clickable(false);
								aq.id(R.id.guaguaText).text(
										"亲，你余额不足哦，请充值或完成任务呢");
							} else {
								aq.id(R.id.chip).text(
										"花" + needBandr + "牛币再刮一次");
								setgua();
							}
						} else if (count >= 10) {
							aq.id(R.id.chip).text("今天不能刮了").clickable(
									false);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					boolean niuB = false;
					// A nonzero bandrNum from the ready reply together with an empty giftName is
					// the only case that shows ticketPromt; every other case shows giftPromot.
					if (Integer.parseInt(bandrNum) != 0) {
						niuB = true;
					}
					boolean wupin = false;
					if (!jsonObj.get("giftName").toString().equals("")) {
						wupin = true;
					}
					if (niuB && wupin) {
						niucaiContent = "<font color=\"#B5B4BA\">"
								+ jsonObj.get("giftPromot").toString()
								+ "</font>";
					} else if (!niuB && wupin) {
						niucaiContent = "<font color=\"#B5B4BA\">"
								+ jsonObj.get("giftPromot").toString()
								+ "</font>";
					} else if (niuB && !wupin) {
						niucaiContent = "<font color=\"#B5B4BA\">"
								+ ticketPromt + "</font>";
					} else if (!niuB && !wupin) {
						niucaiContent = "<font color=\"#B5B4BA\">"
								+ jsonObj.get("giftPromot").toString()
								+ "</font>";
					}
					// count still holds the value from the ready reply, so this branch means count
					// == 2 (10 - 2 - 1 = 7). That scratch was the last free one, so the next one
					// needs coins.
					if (10 - count - 1 == 7) {
						if (balance < needNiubi) {
							aq.id(R.id.chip).text("余额不足，请充值").clickable(false);

							aq.id(R.id.guaguaText).text(
									"亲，你余额不足哦，请充值或完成任务呢");

						} else {
							aq.id(R.id.chip).text(
									"花" + needBandr + "牛币再刮一次");
						}
					} else if (count > 2 && count < 9) {
						if (balance < needNiubi) {
							aq.id(R.id.chip).text("余额不足，请充值").clickable(false);

							aq.id(R.id.guaguaText).text(
									"亲，你余额不足哦，请充值或完成任务呢");
						} else {
							aq.id(R.id.chip).text(
									"花" + needBandr + "牛币再刮一次");
						}
					} else if (count == 9) {
						aq.id(R.id.chip).text("今天不能刮了").clickable(
								false);
					}
					// The prompt is wrapped in a font colour tag, which is why it goes through
					// Html.fromHtml.
					aq.id(R.id.guaguaText).text(
							Html.fromHtml(niucaiContent));
					break;
				case 2:
					// The ready request is sent before the list is parsed, so a list that fails to
					// parse does not block scratching.
					readyAjax();
					listMap = Jsontool.jsonArray2List(jsonObj
							.getString("winTicketList"));
					adapter = new NiuAdapter(act, listMap, R.layout.item_niu);
					listView.setAdapter(adapter);
					break;
				}
			} else {
				aq.id(R.id.chip).text("今天不能刮了").clickable(false);
				niucaiContent = jsonObj.getString("desc");
				aq.id(R.id.guaguaText).text(niucaiContent);
	
				aq.id(R.id.count).text("还可以刮0次");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			this.finish();
			break;
		case R.id.chip:
			// Setting flag back to true rearms the existing touch listener. readyAjax then fetches
			// a fresh count and cost, and refresh redraws the covered ticket.
			flag = true;
			readyAjax();
			guaView.refresh(act);
			guaView.postInvalidate();
		}
	}

	/**
	 * Returns the last run of three digits found in str, or str unchanged if there is none. For
	 * example, "a12345b678" matches "123" and then "678", and returns "678".
	 */
	private String getStr(String str) {
		Pattern p = Pattern.compile("[0-9]{3}");
		Matcher m = p.matcher(str); // 获取 matcher 对象
		while (m.find()) {
			str = m.group();
		}
		return str;
	}
}
