/*
 * Searches apps by keyword and shows the results in a paged list. A tap on the search button reads
 * and trims the keyword and rejects an empty one with a toast. Otherwise it restarts paging and
 * posts the keyword. Each page reply goes through the DataConstructor, which appends to listMap
 * and refreshes the adapter. The left header icon closes the screen, and the back icon is hidden.
 */
package com.cn.qt.zlds.list;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.adapter.AppListAdapter;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.activity.AjaxData;
import com.cn.sc.activity.DataConstructor;
import com.androidquery.callback.AjaxStatus;
import com.cn.sc.util.ToastTool;
import com.cn.sc.view.CommonListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSearchActivity extends AjaxActivity implements View.OnClickListener{
	
	private ImageView mback;
	private ImageView mtextLeft;
	private TextView mtitle;
	private CommonListView commonListView;
	private AppListAdapter adapter;
	private ListView listView;
	/**
	 * Rows from every loaded page of the current keyword; owned by this instance, unlike the
	 * static rows in the category list.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appsearch);
		initview();
	}
	
	private void initview() {
		mback = (ImageView) findViewById(R.id.back);
		// This screen hides the back icon and shows textLeft instead, which is the icon wired to
		// finish.
		mback.setVisibility(View.GONE);
		
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("搜索");
		
		
		aq.id(R.id.appSearch_btn).clicked(this);
		aq.id(R.id.textLeft).clicked(this);
		commonListView = (CommonListView) findViewById(R.id.applistview);
		listView = commonListView.getListView();
	}
	
	private void ajaxSearch(String keyword){
		
		// Paging restarts at page 1, and the rows start empty, for each new keyword.
		listMap.clear();
		commonListView.setPageIndex("pageNo", 1);
		commonListView.setPageSize("pageCount", 10);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("keyword", keyword);
		// mobileType is sent here as the integer 2, while the category list sends the string "2".
		map.put("mobileType", 2);
		commonListView.ajaxPost(0,"https://www.app-server.example/api" + getString(R.string.appSearch_url), map, null);
		// Each search sets a new constructor that replaces the previous one, and its closure
		// shares this instance's listMap and adapter.
		commonListView.setDataConstructor(new DataConstructor() {

			@Override
			public void returnData(int ajaxId, String data, AjaxStatus status,
					boolean isRefresh) {
				if (isRefresh) {
					listMap.clear();
				}
				List<Map<String, Object>> mlistMap = AjaxData
						.getListData(data);
				listMap.addAll(mlistMap);
				// The toast checks the accumulated rows, so it shows whenever no page for the
				// keyword has produced rows.
				if (listMap.size() == 0) {
					ToastTool.showShortMsg(act, "暂无数据");
				}
				// A refresh gets a new adapter; a next page is added in place, so the list keeps its scroll.
				if (isRefresh || adapter == null) {
					adapter = new AppListAdapter(act, listMap,R.layout.activity_applist_new);
					listView.setAdapter(adapter);
				}
				// Covers the next-page case, where listMap grew under the existing adapter.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appSearch_btn:
			// trim makes a whitespace-only entry count as empty.
			String keyword = aq.id(R.id.keyword).getEditText().getText().toString().trim();
			if("".equals(keyword) || keyword == null){
				Toast.makeText(act, "输入不能为空", Toast.LENGTH_SHORT).show();
			}else{
				ajaxSearch(keyword);
			}
			break;
		case R.id.textLeft:
			finish();
			break;
		default:
			break;
		}
	}
	
	

}
