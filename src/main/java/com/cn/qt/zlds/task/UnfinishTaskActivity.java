/*
 * Lists the user's unfinished tasks and routes a tapped task by its numeric taskType to the screen
 * that completes it, or, for type 9, runs a scratch-card dialog in place. The first argument of
 * ajaxPost picks the branch in success: 0 loads the task list, 2 fetches a card (count, prize
 * number, blowId), and 1 reports the scratch result. The card fields and flag are shared between
 * the dialog's listeners and success, so a card from ajaxGgk must arrive before makeAjax sends its
 * blowId and prize number.
 */
package com.cn.qt.zlds.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.qt.zlds.FoundTabActivity;
import com.cn.qt.zlds.R;
import com.cn.qt.zlds.ShareActivity;
import com.cn.qt.zlds.SignActivity;
import com.cn.qt.zlds.ZLTabScratchLotteryActivity;
import com.cn.qt.zlds.adapter.UnFinishTaskAdapter;
import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.common.Constance;
import com.cn.qt.zlds.menu.MenuPersonalActivity;
import com.cn.qt.zlds.view.GuaGuaKaView;
import com.cn.sc.activity.AjaxActivity;
import com.androidquery.AQuery;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未完成任务
 */
public class UnfinishTaskActivity extends AjaxActivity {
	private ListView listView;
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private UnFinishTaskAdapter adapter;
	public List<Boolean> booleanListMap = new ArrayList<Boolean>();
	public boolean isFirst = true;
	private String ggkContent = "";
	/**
	 * Guards the scratch view so only the first finger lift on a card calls makeAjax; it is set
	 * true again whenever a new card is requested.
	 */
	private boolean flag = true;
	private String blowId = "";
	private String grade;
	private String bandrNum = "";
	private Dialog dialog;
	private GuaGuaKaView ggkv;
	/**
	 * The count from the last card reply; when it equals 1, the again row is hidden and the text
	 * gains a closing line.
	 */
	private int ggCount = 0;
	private String ggblowCardNum = "";
	/**
	 * Bound to the dialog's root view in showGuaguaka so that success can rewrite the dialog text;
	 * it is null until the dialog has been shown.
	 */
	private AQuery maq;
	private RelativeLayout again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unfinish_task);
		initView();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listview);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// taskType is parsed from the row's string form, so a missing key or a non-numeric
				// value throws here.
				int taskType = Integer.valueOf(listMap.get(position).get("taskType").toString());
				if (taskType == 1) {
					// 1 ，应用下载
					Intent intent = new Intent(act, AppDetailsActivity.class);
					intent.putExtra("appId", listMap.get(position).get("appId")
							.toString());
					startActivity(intent);
				} else if (taskType == 2) {
					// 2，签到
					Intent intent = new Intent(act,
							SignActivity.class);
					startActivity(intent);
				} else if (taskType == 3) {
					// Types 3 through 6 all open the personal menu.
					Intent intent = new Intent(act,
							MenuPersonalActivity.class);
					startActivity(intent);
				} else if (taskType == 4) {
					Intent intent = new Intent(act,
							MenuPersonalActivity.class);
					startActivity(intent);
				} else if (taskType == 5) {
					Intent intent = new Intent(act,
							MenuPersonalActivity.class);
					startActivity(intent);
				} else if (taskType == 6) {
					Intent intent = new Intent(act,
							MenuPersonalActivity.class);
					startActivity(intent);
				} else if(taskType==7){
					//7,发现页面
					Intent intent=new Intent(act,FoundTabActivity.class);
					startActivity(intent);

				} else if(taskType==8){
				 //8,刮刮乐
					Intent intent=new Intent(act,ZLTabScratchLotteryActivity.class);
					startActivity(intent);

				}else if(taskType==9){
					// The card request is sent before the dialog is built. The dialog first shows
					// ggkContent from any earlier card until case 2 rewrites the text.
					flag = true;
					ajaxGgk();
					//刮刮卡
					showGuaguaka();
					
				}

			}
		});

		Map<String, Object> map = new HashMap<String, Object>();
		String imei = Constance.getDeviceId(act);
		map.put("userId", Constance.user.getUserId());
		map.put("imei", imei);
		// State 0 requests unfinished tasks from the same endpoint the finished screen calls with
		// 1.
		map.put("state", 0);
		ajaxPost(0, "https://www.service.example/xfour" + getString(R.string.task_list_url), map, null);
	}
	
	
	@Override
	public void success(int ajaxId, String data) {
		try {
			JSONObject dataJson = new JSONObject(data);
			switch (ajaxId) {
			case 0:
				if (dataJson.getString("result").equals("200")) {
					// A new list replaces the old one, so the adapter is rebuilt rather than
					// notified.
					listMap = Jsontool.jsonArray2List(dataJson
							.getJSONObject("data").get("taskList").toString());
					if (listMap.size() == 0) {
					    ToastTool.showShortMsg(act, "暂无数据");
					}
					adapter = new UnFinishTaskAdapter(act, listMap,
							R.layout.item_task_unfinsh);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
				    ToastTool.showShortMsg(act, "暂无数据");
				}
				break;
			case 1:
				if (dataJson.getString("result").equals("200")) {
					dataJson = dataJson.getJSONObject("data");

				} else {
				    // A failed scratch report shows the server's desc as a long toast.
				    ToastTool.showLongMsg(act, dataJson.getString("desc"));
				}
				break;

			case 2:
				//刮刮卡
				if (dataJson.getString("result").equals("200")) {
					dataJson = dataJson.getJSONObject("data");
					try {
						// count arrives as a string. If it is not numeric, the catch below skips
						// reading blowCardNum and blowId, so the previous card's values are kept.
						ggCount = Integer.valueOf(dataJson.getString("count"));
						ggblowCardNum = dataJson.getString("blowCardNum");
						blowId = dataJson.getString("blowId");
						// HTML text in a grey span and a pink span, with the prize number followed
						// by N; e.g. blowCardNum "5" reads as 5N.
						ggkContent = "<font color=\"#B5B4BA\">小伙伴,你中了</font>" + "<font color=\"#F89C9B\">" + ggblowCardNum + "N</font>" + "<font color=\"#B5B4BA\">哇!<br /></font>";

						maq.id(R.id.ggktext).text(Html
								.fromHtml(ggkContent));
						// With count 1, the again row is hidden and the text is rebuilt with an
						// extra line suggesting a coin recharge to play again.
						if (ggCount==1) {
							aq.id(again).gone();
							ggkContent = "<font color=\"#B5B4BA\">小伙伴,你中了</font>" + "<font color=\"#F89C9B\">" + ggblowCardNum + "N</font>" + "<font color=\"#B5B4BA\">哇!<br />下次充牛币再来吧</font>";

							maq.id(R.id.ggktext).text(Html
									.fromHtml(ggkContent));
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A failed card request also hides the again row before showing the server's
					// desc.
					aq.id(again).gone();
					ToastTool.showLongMsg(act, dataJson.getString("desc"));
				}
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	private void showGuaguaka() {
		final Dialog dialog = new Dialog(act, R.style.dialog);

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_guaguaka, null);
		// maq wraps this dialog's view, so case 2 writes into this dialog's ggktext.
		maq = new AQuery(view);
		dialog.setContentView(view);
		ggkv = (GuaGuaKaView) dialog.findViewById(R.id.ggk);
		
		final TextView textg = (TextView) dialog.findViewById(R.id.ggktext);
		textg.setText(Html.fromHtml(ggkContent));
		// Resets the scratch layer before first use; the replay button repeats the same call with
		// the same size.
		ggkv.refresh(act, 500, 150);
		ggkv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Only a finger lift counts. Returning false lets the view still receive every
				// touch for scratching.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (flag) {
						flag = false;
						makeAjax();
					}
				}
				return false;
			}
		});

		ImageView img = (ImageView) dialog.findViewById(R.id.shutdown);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closing clears the list and notifies the adapter at once, then ajaxId 0 reloads
				// the unfinished tasks.
				dialog.dismiss();
				listMap.clear();
				adapter.notifyDataSetChanged();
				Map<String, Object> map = new HashMap<String, Object>();
				String imei = Constance.getDeviceId(act);
				map.put("userId", Constance.user.getUserId());
				map.put("imei", imei);
				map.put("state", 0);
				ajaxPost(0, "https://www.service.example/xfour" + getString(R.string.task_list_url),
						map, null);
			}
		});
		// Found in this dialog's view; success hides it when count is 1 or the card request fails.
		again = (RelativeLayout) view.findViewById(R.id.xian);
		ImageView btxian = (ImageView) dialog.findViewById(R.id.btxian);
		btxian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Replay reopens the guard, fetches a new card and resets the scratch layer;
				// postInvalidate schedules the redraw.
				flag = true;
				ajaxGgk();
				ggkv.refresh(act, 500, 150);
				ggkv.postInvalidate();

			}
		});
		ImageView btag = (ImageView) dialog.findViewById(R.id.btag);
		btag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The share screen receives the current prize number.
				Intent intent = new Intent(act, ShareActivity.class);
				intent.putExtra("ggblowCardNum", ggblowCardNum);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Requests a new card; the reply returns as ajaxId 2 and fills ggCount, ggblowCardNum and
	 * blowId.
	 */
	private void ajaxGgk() {
		String imei = Constance.getDeviceId(act);

		String url = "https://www.service.example/xfour" + getString(R.string.ready_ggk_url);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("userId", Constance.user.getUserId());
		params.put("imei", imei);
		ajaxPost(2, url, params, null);
	}

	/**
	 * Reports the card identified by blowId, sending its prize number as bandrNum. The reply
	 * returns as ajaxId 1, and flag limits this to once per card.
	 */
	private void makeAjax() {
		String imei = Constance.getDeviceId(act);

		String url = "https://www.service.example/xfour" + getString(R.string.make_ggk_url);
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("userId", Constance.user.getUserId());
		params.put("imei", imei);
		params.put("blowId", blowId);
		params.put("bandrNum", ggblowCardNum);
		ajaxPost(1, url, params, null);
	}

}
