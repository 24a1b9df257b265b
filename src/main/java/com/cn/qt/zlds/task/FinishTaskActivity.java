/*
 * Shows the user's completed tasks. On creation it posts the user id, device IMEI and state 1 to
 * the task-list endpoint. When the reply arrives, data.taskList becomes row maps bound to a
 * FinishAdapter on the layout shared with the unfinished screen.
 */
package com.cn.qt.zlds.task;

import android.os.Bundle;
import android.widget.ListView;

import com.cn.qt.zlds.R;
import com.cn.qt.zlds.adapter.FinishAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.Jsontool;
import com.cn.sc.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成任务
 */
public class FinishTaskActivity extends AjaxActivity{
	private ListView listView;
	private List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
	private FinishAdapter adapter;
	public List<Map<String, Object>> booleanListMap = new ArrayList<Map<String,Object>>();
	public JSONObject customerTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unfinish_task);//与未完成的通用
		initView();
	}

	private void initView() {
		listView= (ListView) findViewById(R.id.listview);
		Map<String, Object> map=new HashMap<String, Object>();
		String imei=Constance.getDeviceId(act);
		map.put("userId", Constance.user.getUserId());
		map.put("imei", imei);
		// State 1 asks for finished tasks; the unfinished screen sends 0 to the same URL.
		map.put("state", 1);
		ajaxPost(0, "https://www.service.example/xfour"+getString(R.string.task_list_url), map, null);
	}
	@Override
	public void success(int ajaxId, String data) {
		try {
			JSONObject dataJson = new JSONObject(data);
			if (dataJson.getString("result").equals("200")) {
				// listMap is replaced by a new list, so a new adapter is built below instead of
				// refreshing the old one.
				listMap=Jsontool.jsonArray2List(dataJson.getJSONObject("data").get("taskList").toString());
				// An empty list still gets an adapter so the view clears, but the user is told
				// there is no data; a non-200 result shows the same message.
				if (listMap.size()==0) {
				    ToastTool.showShortMsg(act, "暂无数据");
                }
				adapter=new FinishAdapter(act, listMap, R.layout.item_task_finsh);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
			    ToastTool.showShortMsg(act, "暂无数据");
			}
		} catch (JSONException e) {
		   // Parse and other failures are only logged, and the list keeps whatever it showed
		   // before.
		   e.printStackTrace();
		}catch (Exception e) {
            e.printStackTrace();
        }
	}
}
