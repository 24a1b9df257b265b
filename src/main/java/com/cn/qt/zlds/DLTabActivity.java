/*
 * Loads the two card lists of the exchange tab. onCreate sends two posts with the same user and
 * device parameters, and dataSuccess routes each reply by its ajaxId: 0 fills the flow card list
 * and 1 fills the video card list. Each reply's "list" array is turned into maps and wrapped in
 * its own adapter. Both adapters get the parent activity, so their dialogs use the tab host's
 * window.
 */
package com.cn.qt.zlds;

import android.os.Bundle;
import android.widget.ListView;

import com.cn.qt.zlds.adapter.DLTabFlowCardAdapter;
import com.cn.qt.zlds.adapter.DLTabVideoCardAdapter;
import com.cn.qt.zlds.common.Constance;
import com.cn.sc.activity.AjaxActivity;
import com.cn.sc.util.Jsontool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑流：流量卡和视频卡
 */
public class DLTabActivity extends AjaxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dltab);

		// ajaxPost writes signId, uuid and sign into the map it is given, so each request builds
		// its own map instead of sharing one.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", Constance.user.getUserId());
		params.put("imei", Constance.getDeviceId(act));
		ajaxPost(0, "https://www.server.example/xfour" + getString(R.string.flow_card_url), params, null);

		Map<String, Object> params1 = new HashMap<String, Object>();
		params1.put("userId", Constance.user.getUserId());
		params1.put("imei", Constance.getDeviceId(act));
		ajaxPost(1, "https://www.server.example/xfour" + getString(R.string.video_card_url), params1, null);
	}

	@Override
	public void dataSuccess(int ajaxId, JSONObject data) {
		try {
			// "list" is read before the switch, so a reply without it throws and fills neither
			// list. The exception is only printed.
			List<Map<String, Object>> listMap = Jsontool.jsonArray2List(data.getJSONArray("list"));
			switch (ajaxId) {
			case 0:
				DLTabFlowCardAdapter flowAdapter = new DLTabFlowCardAdapter(act, listMap, R.layout.item_dltab_flowcard);
				// 对话框要用TabActivity的窗口
				flowAdapter.setActivity(getParent());
				((ListView) findViewById(R.id.dltab_flowcard_list)).setAdapter(flowAdapter);
				break;
			case 1:
				DLTabVideoCardAdapter videoAdapter = new DLTabVideoCardAdapter(act, listMap, R.layout.item_dltab_videocard);
				videoAdapter.setActivity(getParent());
				((ListView) findViewById(R.id.dltab_videocard_list)).setAdapter(videoAdapter);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
