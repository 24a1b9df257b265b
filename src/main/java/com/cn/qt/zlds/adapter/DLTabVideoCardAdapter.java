/*
 * Renders one video-card row per map, showing its title, prices, image and a validity range made
 * from its start and end times. A buy button and an exchange button are wired the same way as for
 * flow cards. The exchange posts to the video exchange URL resource and names the card by its
 * title instead of a flow amount. setActivity must supply the dialog context before an exchange
 * click, and the base context must be an Activity.
 */
package com.cn.qt.zlds.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.qt.zlds.DLTabPayActivity;
import com.cn.qt.zlds.IndexTabActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.AjaxUrl;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.common.Util;
import com.cn.qt.zlds.pay.zhifubao.PayModel;
import com.cn.sc.adapter.CommonBaseAdapter;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.ToastTool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DLTabVideoCardAdapter extends CommonBaseAdapter {
	/**
	 * Dialog context, null until setActivity is called.
	 */
	private Context mcontext;

	public DLTabVideoCardAdapter(Context context,
			List<Map<String, Object>> listMap, int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	public void setActivity(Context context) {
		this.mcontext = context;
	}

	/**
	 * Each row map must hold title, conversionPrice, payPrice, image, startTime, endTime, cardId,
	 * blowNum and desc, since each is read with toString.
	 */
	@Override
	protected View creatView(final int position, View convertView,
			ViewGroup parent) {
		final AQuery aq = new AQuery(convertView);
		aq.id(R.id.name).text(listMap.get(position).get("title").toString());
		aq.id(R.id.price).text(
				listMap.get(position).get("conversionPrice").toString() + "牛");
		aq.id(R.id.payPrice).text(
				listMap.get(position).get("payPrice").toString() + "元");
		// Uses target width 0, so unlike the flow-card list the image is not downsampled.
		aq.id(R.id.dltab_flowcard_image).image(
				("http://www.server.example/xfour/" + listMap.get(position).get("image")
						.toString()), true, true, 0, 0);
		// Shows the part of each time before its first space, joined by the range separator.
		aq.id(R.id.time).text(
				dealDate(listMap.get(position).get("startTime").toString())
						+ "至"
						+ dealDate(listMap.get(position).get("endTime")
								.toString()));

		// Opens a confirmation dialog that states the cost and the card title. The back image
		// cancels it without a request.
		aq.id(R.id.dltab_videocard_dhbtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = LayoutInflater.from(mcontext);
				final Dialog dialog = new Dialog(mcontext, R.style.dialog);
				View dialogView = inflater.inflate(R.layout.dltab_ensure, null);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogView);
				dialog.show();
				TextView num = (TextView) dialogView
						.findViewById(R.id.dltab_ensure_num);
				num.setText("消耗"
						+ listMap.get(position).get("conversionPrice")
								.toString()
						+ "牛兑换"
						+ listMap.get(position).get("title").toString());
				ImageView back = (ImageView) dialogView
						.findViewById(R.id.dltab_ensure_back);
				back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.cancel();
					}
				});

				Button btn = (Button) dialogView
						.findViewById(R.id.dltab_ensure_btn);
				// Posts the exchange with the same parameter set as flow cards, including blowNum
				// as flowCount, then waits behind a loading dialog on the parent activity.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 接口
						final Dialog loading;
						String imei = Constance.getDeviceId(context);
						String url = "https://www.server.example/xfour"
								+ context.getString(R.string.bandr_video_url);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("userId", Constance.user.getUserId());
						params.put("cardId", listMap.get(position)
								.get("cardId").toString());
						params.put("imei", imei);
						params.put("flowCount", listMap.get(position)
								.get("blowNum").toString());
						params.put("bandrNum", listMap.get(position)
								.get("conversionPrice").toString());
						AjaxCallback<String> mycallback = new AjaxCallback<String>();
						mycallback.url(url).params(params)
								.type(String.class).weakHandler(this,
										"dataCallback");
						loading = Util.creatLoadingDialog(
								((Activity) context).getParent(), "兑换中...");
						// Success requires a non-null reply whose "result" is "200". It then shows
						// a toast, returns to IndexTabActivity and finishes this activity. Any
						// other reply or a missing key shows the failure toast and keeps the
						// dialog up.
						aq.ajax(AjaxUrl.work(url, params), JSONObject.class,
								new AjaxCallback<JSONObject>() {
									@Override
									public void callback(String url,
											JSONObject object, AjaxStatus status) {
										Log.e(url, String.valueOf(object));
										loading.dismiss();
										try {
											if (object != null && object.get("result")
													.toString().equals("200")) {
												ToastTool
														.showLongMsg(
																context,
																"小伙伴,"
																		+ "你已成功兑换"
																		+ listMap
																				.get(position)
																				.get("title")
																				.toString()
																		+ "," + "将在24小时内到账哦。");
												setMsgShow();
												dialog.cancel();

											} else {
												ToastTool
														.showLongMsg(context,
																"流量卡兑换失败!请查询是否有足够余额！");
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
											ToastTool.showLongMsg(context,
													"流量卡兑换失败!请查询是否有足够余额！");
										}
									}

									private void setMsgShow() {
										Intent intent = new Intent(context,
												IndexTabActivity.class);
										context.startActivity(intent);
										((Activity) context).finish();
									}
								});
					}
				});
			}
		});

		// Passes the row to DLTabPayActivity as a PayModel with type 0, the same as the flow-card
		// buy button.
		aq.id(R.id.dltab_videocard_buybtn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PayModel payModel = new PayModel();
				payModel.setCardID(listMap.get(position).get("cardId")
						.toString());
				payModel.setTitle(listMap.get(position).get("title").toString());
				payModel.setMoney(listMap.get(position).get("payPrice")
						.toString());
				payModel.setDesc(listMap.get(position).get("desc").toString());
				Intent intent = new Intent(context, DLTabPayActivity.class);
				intent.putExtra("PayModel", payModel);
				intent.putExtra("type", 0);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Splits on single spaces and keeps the first token. A value with no space is returned whole,
	 * and a leading space yields an empty string.
	 */
	private String dealDate(String time) {
		String[] times = time.split(" ");
		return times[0];
	}
}
