/*
 * Renders side-menu rows, each with an icon resource and a text.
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

public class MenuAdapter extends CommonBaseAdapter {
	public MenuAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View view, ViewGroup parent) {
		AQuery aq = new AQuery(view);
		// The "iconId" value is parsed as an int drawable resource id. A non-numeric value throws
		// NumberFormatException.
		int iconId = Integer.valueOf(listMap.get(position).get("iconId")
				.toString());
		aq.id(R.id.slideIcon).image(iconId);
		aq.id(R.id.itemText).text(
				listMap.get(position).get("content").toString());
		return view;
	}

}
