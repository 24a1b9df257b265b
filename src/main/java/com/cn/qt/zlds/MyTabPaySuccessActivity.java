/*
 * Runs the payment-success screen. It shows the "successMessage" extra and, for type 1, may offer
 * scratch cards based on the "bandrNum" extra. Tapping the offer posts request 2 for a card and
 * opens a dialog. The first finger lift on the scratch view posts request 1 to claim that card,
 * once per card, guarded by flag. Responses update blowId, ggblowCardNum, ggCount and the dialog
 * text through maq and again, which only exist after showGuaguaka has run.
 */
package com.cn.qt.zlds;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.view.GuaGuaKaView;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.AQuery;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTabPaySuccessActivity extends AjaxActivity implements View.OnClickListener {

	private TextView mtitle;
	private ImageView mback, mtextLeft;
	private Dialog dialog;
	private GuaGuaKaView ggkv;
	private String grade;
	/**
	 * Taken from the "type" extra, defaulting to 0; only 0 and 1 change the layout.
	 */
	private int type = 0;
	private String ggkContent = "";

	/**
	 * True while the current card has not been claimed; the touch handler clears it so makeAjax
	 * runs once per card.
	 */
	private boolean flag = true;
	private String blowId = "";
	private String bandrNum = "";
	/**
	 * Card count from the latest request 2 reply; a value of 1 hides the button for another card.
	 */
	private int ggCount = 0;
	private String ggblowCardNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytab_paysuccess);
		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("支付");
		String bandrNum = this.getIntent().getStringExtra("bandrNum");

		String tip = this.getIntent().getStringExtra("successMessage");
		((TextView) findViewById(R.id.mytab_paysuccess_tip)).setText(tip);
		type = this.getIntent().getIntExtra("type", 0);
		// Tiers: exactly 100 gives one card, 101 to 300 two, 301 to 500 three, above 500 four. For
		// example, "250" offers two cards. Below 100, nothing is shown, and a missing or
		// non-numeric extra throws inside parseInt and is silently caught.
		if (type == 0) {
			((Button) findViewById(R.id.mytab_paysuccess_btn_continue)).setText("返回继续买卡");
		} else if (type == 1) {
			try {
				int num = Integer.parseInt(bandrNum);
				if (num == 100) {
					aq.id(R.id.guaguaka_give).text("系统赠送一张刮刮卡");
					aq.id(R.id.guaguaka_give).visible();
					aq.id(R.id.guaguaka_give).clicked(this);

				} else if (num > 100 && num <= 300) {
					aq.id(R.id.guaguaka_give).text("系统赠送两张刮刮卡");
					aq.id(R.id.guaguaka_give).visible();
					aq.id(R.id.guaguaka_give).clicked(this);

				} else if (num > 300 && num <= 500) {
					aq.id(R.id.guaguaka_give).text("系统赠送三张刮刮卡");
					aq.id(R.id.guaguaka_give).visible();
					aq.id(R.id.guaguaka_give).clicked(this);

				} else if (num > 500) {
					aq.id(R.id.guaguaka_give).text("系统赠送四张刮刮卡");
					aq.id(R.id.guaguaka_give).visible();
					aq.id(R.id.guaguaka_give).clicked(this);
				}
			} catch (Exception e) {
			}
		}

		initview();
	}

	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.mytab_paysuccess_btn_continue).clicked(this);
		aq.id(R.id.mytab_paysuccess_btn_back).clicked(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		case R.id.mytab_paysuccess_btn_continue: {
			setResult(RESULT_OK);
			finish();
		}
			break;
		case R.id.guaguaka_give: {
			// Re-arms the claim before a new card is fetched, so the next scratch can send request
			// 1.
			flag = true;
			ajaxGgk();
			showGuaguaka();
		}
			break;
		case R.id.mytab_paysuccess_btn_back: {
			Intent intent = new Intent(act, IndexTabActivity.class);
			startActivity(intent);
			finish();
		}
			break;
		default:
			break;
		}
	}

	private void ajaxGgk() {
		String imei = Constance.getDeviceId(act);

		String url = "https://www.service.example/xfour" + getString(R.string.ready_ggk_url);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("userId", Constance.user.getUserId());
		params.put("imei", imei);

		// Id 2 routes the reply to the card-loading branch of success.
		ajaxPost(2, url, params, null);
	}

	private void makeAjax() {
		String imei = Constance.getDeviceId(act);
		String url = "https://www.service.example/xfour" + getString(R.string.make_ggk_url);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Constance.user.getUserId());
		params.put("imei", imei);
		params.put("blowId", blowId);
		params.put("bandrNum", ggblowCardNum);
		// Uses blowId and ggblowCardNum from the most recent request 2 reply; before any reply
		// they still hold their initial values.
		ajaxPost(1, url, params, null);
	}

	/**
	 * Wraps the dialog's view so that success can rewrite the dialog text after the card reply
	 * arrives.
	 */
	private AQuery maq;

	private void showGuaguaka() {
		dialog = new Dialog(act, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_guaguaka, null);
		maq = new AQuery(view);
		dialog.setContentView(view);
		ggkv = (GuaGuaKaView) dialog.findViewById(R.id.ggk);
		TextView textg = (TextView) dialog.findViewById(R.id.ggktext);
		// On the first open this shows whatever ggkContent already holds; the request 2 reply then
		// replaces it through maq.
		textg.setText(Html.fromHtml(ggkContent));
		ggkv.refresh(act, 500, 150);
		ggkv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only a finger lift claims, and only while flag is set. Returning false leaves
				// the event unconsumed, so the scratch view still handles it itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (flag) {
						flag = false;
						makeAjax();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}

				return false;
			}
		});
		ImageView img = (ImageView) view.findViewById(R.id.shutdown);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Kept as a field so success can hide this button once no further cards remain or the
		// request fails.
		again = (RelativeLayout) view.findViewById(R.id.xian);
		ImageView btxian = (ImageView) view.findViewById(R.id.btxian);
		btxian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-arms the claim, requests the next card and redraws the scratch surface with
				// the same size arguments as the first open.
				flag = true;
				ajaxGgk();
				ggkv.refresh(act, 500, 150);
				ggkv.postInvalidate();
			}
		});

		ImageView btag = (ImageView) view.findViewById(R.id.btag);
		btag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, ShareActivity.class);
				// Passes the card number from the latest reply on to ShareActivity.
				intent.putExtra("ggblowCardNum", ggblowCardNum);
				startActivity(intent);
			}
		});

		dialog.show();
	}

	private RelativeLayout again;

	@Override
	public void success(int ajaxId, String data) {
		try {
			JSONObject dataJson = new JSONObject(data);

			switch (ajaxId) {
			case 1:
				if (dataJson.getString("result").equals("200")) {
					dataJson.getJSONObject("data");
				} else {
					// A failed claim only shows the server's desc; flag stays cleared, so this
					// card cannot be claimed again.
					ToastTool.showLongMsg(act, dataJson.getString("desc"));
				}
				break;
			case 2: {
				if (dataJson.getString("result").equals("200")) {
					dataJson = dataJson.getJSONObject("data");
					try {
						ggCount = Integer.valueOf(dataJson.getString("count"));
						ggblowCardNum = dataJson.getString("blowCardNum");
						blowId = dataJson.getString("blowId");
						// For example, a blowCardNum of "5" renders as "小伙伴,你中了5N哇!".
						ggkContent = "<font color=\"#B5B4BA\">小伙伴,你中了</font><font color=\"#F89C9B\">"
								+ ggblowCardNum
								+ "N</font><font color=\"#B5B4BA\">哇!<br /></font>";
						maq.id(R.id.ggktext).text(Html
								.fromHtml(ggkContent));
						// On the last card the retry button is hidden, and the text gains a line
						// saying to come back after the next top-up.
						if (ggCount == 1) {
							aq.id(again).gone();
							ggkContent = "<font color=\"#B5B4BA\">小伙伴,你中了</font><font color=\"#F89C9B\">"
									+ ggblowCardNum
									+ "N</font><font color=\"#B5B4BA\">哇!<br />下次充牛币再来吧</font>";

							maq.id(R.id.ggktext).text(Html
									.fromHtml(ggkContent));
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					// A failed card request also hides the retry button, so the user can only
					// close the dialog.
					aq.id(again).gone();
					ToastTool.showLongMsg(act, dataJson.getString("desc"));
				}
			}
				break;

			default:
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception in the reply handling, including one from a missing dialog view,
			// is caught here and printed instead of propagating.
			e.printStackTrace();
		}

	}
}
