/*
 * Renders completed-task rows with the task name and a trimmed completion time.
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

public class FinishAdapter extends CommonBaseAdapter {

	public FinishAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = new AQuery(convertView);

		// Requires the "taskName" and "completeTime" keys to be present, because both are read
		// with toString.
		aq.id(R.id.item).text(listMap.get(position).get("taskName").toString());
		String completeTime = listMap.get(position).get("completeTime")
				.toString();
		// An empty time leaves the time view as it was. Otherwise the string must be at least 16
		// characters long. subSequence(5,16) keeps 11 characters, so "yyyy-MM-dd HH:mm:ss" yields
		// "MM-dd HH:mm".
		if (completeTime != null && !completeTime.equals("")) {
			String time = (String) completeTime.subSequence(5,16);
			aq.id(R.id.finish_completeTime).text(time);
		}

		return convertView;
	}
}
