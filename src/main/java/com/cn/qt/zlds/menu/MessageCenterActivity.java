/*
 * Message list screen. A CommonListView pages the list with "page" starting at 1 and "pageSize"
 * 10, and hands each loaded page to returnData. returnData replaces or extends listMap, which the
 * SimpleAdapter shows by mapping title, content and createTime to three text views. Loading any
 * page resets the user's unread count.
 */
package com.cn.qt.zlds.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.common.Constance;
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

/**
 * 消息中心
 */
public class MessageCenterActivity extends AjaxActivity implements View.OnClickListener, DataConstructor {

	private ImageView mback, mtextLeft;
	private TextView mtitle;
	private ListView listView;
	/**
	 * The adapter holds this same list, so it must be changed in place and followed by
	 * notifyDataSetChanged, never replaced.
	 */
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);

		mback = (ImageView) findViewById(R.id.back);
		mback.setVisibility(View.GONE);
		mtextLeft = (ImageView) findViewById(R.id.textLeft);
		mtextLeft.setVisibility(View.VISIBLE);
		mtitle = (TextView) findViewById(R.id.title);
		mtitle.setText("消息中心");
		aq.id(R.id.textLeft).clicked(this);

		CommonListView commonListView = (CommonListView) findViewById(R.id.message_commonListView);
		listView = commonListView.getListView();
		adapter = new SimpleAdapter(act, listMap, R.layout.item_message,
				new String[] { "title", "content", "createTime" },
				new int[] { R.id.message_title, R.id.message_content, R.id.message_time });
		listView.setAdapter(adapter);
		commonListView.setPageIndex("page", 1);
		commonListView.setPageSize("pageSize", 10);
		commonListView.setDataConstructor(this);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", Constance.user.getUserId());
		map.put("imei", Constance.getDeviceId(act));
		// The request goes through commonListView, not this activity's ajaxPost, so replies arrive
		// in returnData rather than success.
		commonListView.ajaxPost(0, "https://www.server.example/xfour" + getString(R.string.message_list_url), map, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textLeft:
			finish();
			break;
		}
	}

	@Override
	public void returnData(int ajaxId, String data, AjaxStatus status, boolean isRefresh) {
		// A refresh clears first so a reload does not duplicate rows; otherwise the next page is
		// appended.
		if (isRefresh) {
			listMap.clear();
		}
		listMap.addAll(AjaxData.getListData(data));
		// 列表取到后消息即为已读
		Constance.user.setmsgNum("0");
		// The toast appears only when the whole list is empty, not when a later page brings
		// nothing.
		if (listMap.size() == 0) {
			ToastTool.showShortMsg(act, "暂无消息");
		}
		adapter.notifyDataSetChanged();
	}
}
