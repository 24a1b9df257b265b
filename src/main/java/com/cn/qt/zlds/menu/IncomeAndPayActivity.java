/*
 * Lists income and payment records for the current user, filtered by a resources number taken from
 * the "resource" intent extra. initview builds the request from the user ID, device ID and
 * resources, and starts it through CommonListView with pageNo starting at 1 and pageCount 10.
 * Responses arrive in returnData, which adds each page to listMap and binds it through
 * PaymentAdapter. The right image swaps this screen for MenuClassifyActivity, which starts a new
 * instance with the chosen filter.
 */
package com.cn.qt.zlds.menu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.adapter.PaymentAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.activity.DataConstructor;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.ToastTool;
import com.cn.sc.view.CommonListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收支详情
 */
public class IncomeAndPayActivity extends AjaxActivity implements View.OnClickListener,DataConstructor {

	private CommonListView commonListView;
	private ListView listView;
	private PaymentAdapter paymentAdapter;
	
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	public List<Boolean> booleanListMap = new ArrayList<Boolean>();
	private int resources;
	private ImageView mback,mtextLeft,mimgRight;
	private TextView mtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_and_pay);
		initview();

	}
	@SuppressLint("CutPasteId")
	private void initview() {
		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.imgRight).clicked(this);
		
		// MenuClassifyActivity sends "0" to "7", and a missing extra, as from that screen's back
		// button, means 0; a value that is present must be a decimal integer string for parseInt.
		String resource = getIntent().getStringExtra("resource");
		if (resource==null) {
			resources = 0;
		}else {
			resources = Integer.parseInt(resource);
		}
		
		mback = (ImageView)findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView)findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView)findViewById(R.id.title);
		mtitle.setText("收支详情");
		mimgRight = (ImageView)findViewById(R.id.imgRight);
		mimgRight.setVisibility(View.VISIBLE);
		mimgRight.setImageResource(R.drawable.menu_more);
		
		commonListView = (CommonListView) findViewById(R.id.payment_commonListView);
		listView = commonListView.getListView();
		commonListView.setPageIndex("pageNo", 1);
		commonListView.setPageSize("pageCount", 10);

		Map<String, Object> map = new HashMap<String, Object>();
		String imei = Constance.getDeviceId(act);
		map.put("userId", Constance.user.getUserId());
		map.put("imei", imei);
		map.put("resources", resources);

		commonListView.ajaxPost(0, "https://www.app-server.example/xfour" + getString(R.string.payment_url), map, null);
		// This activity is handed over as the DataConstructor, so the list responses come back
		// through returnData.
		commonListView.setDataConstructor(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.textLeft:
			finish();
			break;
		case R.id.imgRight:
			Intent intent = new Intent(act, MenuClassifyActivity.class);
			startActivity(intent);
			// Finished so that only the new instance started by MenuClassifyActivity remains,
			// showing the new filter.
			finish();
			break;
		}
	}

	@Override
	public void returnData(int ajaxId, String data, AjaxStatus status, boolean isRefresh) {

		// A refresh replaces the list; otherwise the new page is added after the rows already
		// shown.
		if (isRefresh) {
			listMap.clear();
		}

		try {
			JSONObject dataJson = new JSONObject(data);
			String result = dataJson.getString("result");
			if(result.equals("200")) {
				dataJson = dataJson.getJSONObject("data");
				String pageData = dataJson.getString("pageData");
				// 校验 pageData 为合法的 JSON 数组
				new JSONArray(pageData);

				// json转集合
				List<Map<String, Object>> mlistMap = Jsontool.jsonArray2List(dataJson.get("pageData").toString());
				// addAll 分页加载使用，刷新加载
				listMap.addAll(mlistMap);

				// Checks the total after adding the page, so an empty later page shows no toast
				// when earlier rows are present.
				if (listMap.size() == 0) {

					ToastTool.showShortMsg(act, "暂无数据");
				}

				// Rebuilt on a refresh or the first load; later pages reuse the adapter built over
				// listMap and only notify it.
				if (isRefresh || paymentAdapter == null) {
					paymentAdapter = new PaymentAdapter(act, listMap, R.layout.menu_payment);
					listView.setAdapter(paymentAdapter);
				}
				
				paymentAdapter.notifyDataSetChanged();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
