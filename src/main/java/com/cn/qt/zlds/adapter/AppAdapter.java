/*
 * Fills each row of a traffic list from its map, showing an icon drawable, a name, a total in
 * whole megabytes, and a progress bar for that total's share of a fixed 100M ceiling. Row maps
 * must hold "icon", "name" and "bytes" entries, and the item layout must contain the referenced
 * views.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cn.qt.zlds.R;
import com.cn.sc.adapter.CommonBaseAdapter;
import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

public class AppAdapter extends CommonBaseAdapter {

	public AppAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = new AQuery(convertView);

		aq.id(R.id.mytab_checkflow_appicon).image(
				(Drawable) listMap.get(position).get("icon"));
		aq.id(R.id.mytab_checkflow_appname).text(
				listMap.get(position).get("name").toString());
		// Integer division truncates to whole megabytes, so 5,500,000 bytes shows as 5M.
		aq.id(R.id.mytab_checkflow_much).text(
				Long.valueOf(listMap.get(position).get("bytes").toString())
						/ 1048576 + "M");

		int maxBytes = 1048576 * 100; // 最大流量100M

		// 获取每项流量所占的百分比
		int percent = (int) (Long.valueOf(listMap.get(position).get("bytes")
				.toString())
				* 100L / maxBytes);
		// 获得进度条控件
		ProgressBar progressBar = (ProgressBar) convertView
				.findViewById(R.id.mytab_checkflow_ProgressBar);
		// The percent is computed in long arithmetic, multiplying bytes by 100 before dividing by
		// the 104,857,600 ceiling, so large counts do not overflow; 52,428,800 bytes gives 50.
		progressBar.setProgress(percent);
		return convertView;
	}

}
