/*
 * Fills one unfinished-task row from a map entry, showing the task name and the reward with a plus
 * sign, or a placeholder when the reward is empty or negative.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.zlds.R;
import com.cn.sc.adapter.CommonBaseAdapter;
import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

public class UnFinishTaskAdapter extends CommonBaseAdapter {

	public UnFinishTaskAdapter(Context context, List<Map<String, Object>> listMap, int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.task_title).text(listMap.get(position).get("taskName").toString());
		String rewardNum = listMap.get(position).get("rewardNum").toString();
		if(rewardNum=="" || rewardNum.equals("")){
			aq.id(R.id.task_rewardNum).text("+？");
		}else{
			aq.id(R.id.task_rewardNum).text("+"+listMap.get(position).get("rewardNum").toString());
		}
		// This runs after the text is set, so "-5", first shown as "+-5", becomes the placeholder;
		// non-numeric text like "abc" fails to parse and stays "+abc".
		try {
			int r = Integer.parseInt(rewardNum);
			if(r<0){
				aq.id(R.id.task_rewardNum).text("+？");
			}
		} catch (Exception e) {}
		return convertView;
	}
}
