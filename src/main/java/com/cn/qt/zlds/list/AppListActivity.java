/*
 * Shows a paged list of apps for one category, chosen by the type extra, with a title picked from
 * four fixed categories. initview wires the header buttons, sets the paging parameters on the
 * shared CommonListView, clears the shared rows and posts the first request. Each page reply comes
 * back through the DataConstructor, which appends rows to listMap and refreshes the adapter.
 * Tapping a row opens the details screen with that row's appId, and the right header icon opens
 * search.
 */
package com.cn.qt.zlds.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.adapter.AppListAdapter;
import com.cn.qt.zlds.appdetails.AppDetailsActivity;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxData;
import com.cn.sc.activity.BaseActivity;
import com.cn.sc.activity.DataConstructor;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.ToastTool;
import com.cn.sc.view.CommonListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private ImageView mback;
	private TextView mtitle;
	private ImageView imgRight;
	/**
	 * These fields are static, so the list, adapter and rows are shared by every instance and stay
	 * alive after the activity finishes; a new screen clears the rows before its first page.
	 */
	public static CommonListView commonListView;
	private ListView listView;
	public static AppListAdapter appListAdapter;
	/**
	 * The intent extra replaces this default; values 0 to 3 select a title, and any other value
	 * leaves the title unset but is still sent to the server.
	 */
	private String type = "0";//0,1,2,3
	/**
	 * Sent unchanged as mobileType with every list request.
	 */
	private String mobileType = "2";
	public static List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	public static TextView applist_downloadText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applist_menu);
		
		type = this.getIntent().getStringExtra("type");
		initview();
	}

	private void initview() {
		applist_downloadText = (TextView) findViewById(R.id.applist_downloadText);
		mback = (ImageView) findViewById(R.id.back);
		mback.setImageResource(R.drawable.top_menu);//菜单图标
		mback.setOnClickListener(this);
		mtitle = (TextView) findViewById(R.id.title);
		if (type.equals("0")) {
			mtitle.setText("装应用");
		} else if (type.equals("1")) {
			mtitle.setText("玩游戏");
		} else if (type.equals("2")) {
			mtitle.setText("看视频");
		} else if (type.equals("3")) {
			mtitle.setText("最优惠");
		}
		imgRight = (ImageView) findViewById(R.id.imgRight);
		imgRight.setVisibility(View.VISIBLE);

		aq.id(R.id.textLeft).clicked(this);
		aq.id(R.id.applist_menu_tipsBtn).clicked(this);
		aq.id(R.id.imgRight).clicked(this);

		commonListView = (CommonListView) findViewById(R.id.mytab_applistview);
		listView = commonListView.getListView();
		listView.setOnItemClickListener(this);

		// Registers pageNo starting at 1 and pageCount of 10 as the paging parameters for this
		// list's requests.
		commonListView.setPageIndex("pageNo", 1);
		commonListView.setPageSize("pageCount", 10);

		Map<String, Object> map = new HashMap<String, Object>();
		// userId is sent only when logged in, while imei, type and mobileType are always sent.
		if(Constance.user.isLogin()){
			map.put("userId", Constance.user.getUserId());
		}
		String imei = Constance.getDeviceId(act);
		map.put("imei", imei);
		map.put("type", type);
		map.put("mobileType", mobileType);
		listMap.clear();
		commonListView.ajaxPost(0,"https://www.app-server.example/api" + getString(R.string.app_list_url), map, null);
		commonListView.setDataConstructor(new DataConstructor() {
			@Override
			public void returnData(int ajaxId, String data, AjaxStatus status,boolean isRefresh) {
				if (isRefresh) {
					listMap.clear();
				}
				// addAll needs a non-null list from getListData.
				List<Map<String, Object>> mlistMap = AjaxData.getListData(data);
				listMap.addAll(mlistMap);
				// The toast checks the accumulated rows, so it fires only when no page so far has
				// produced any row.
				if (listMap.size() == 0) {
					ToastTool.showShortMsg(act, "暂无数据");
				}
				// A refresh or this screen's first page gets a new adapter (the static one may be an
				// older screen's); a next page is added in place, so the list keeps its scroll.
				if (isRefresh || listView.getAdapter() == null) {
					appListAdapter = new AppListAdapter(act, listMap,R.layout.activity_applist_new);
					listView.setAdapter(appListAdapter);
				}
				// Needed for the next-page case, where the existing adapter sees listMap grow; a
				// new adapter also gets the call.
				appListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent(this, AppDetailsActivity.class);
		// position is shifted down by one to index listMap, so list position 1 opens the first
		// row's app.
		intent.putExtra("appId", listMap.get(position - 1).get("appId").toString());
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applist_menu_tipsBtn://使用提示框点击隐藏
			// The tips overlay is removed from its parent rather than hidden, so on later taps
			// findViewById finds nothing and the null check skips the removal.
			View tipsView = findViewById(R.id.applist_menu_tips);
			if (null != tipsView) {
				ViewGroup parent = (ViewGroup) tipsView.getParent();
				parent.removeView(tipsView);
			}
			break;
			
		case R.id.back:
			// mback has this activity as its click listener, so the menu icon closes the screen.
			finish();
			break;
			
		case R.id.imgRight:
			Intent intent = new Intent(act, AppSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
