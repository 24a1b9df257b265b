/*
 * Fills one review list row from a map entry, writing its send time, content and nickname into
 * three text views of the row view.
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

public class ReviewAdapter extends CommonBaseAdapter {

	public ReviewAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		// Each of the three keys must map to a non-null value, since toString is called on every
		// one of them.
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.reviewTime).text(listMap.get(position).get("sendTime").toString());
		aq.id(R.id.reviewContent).text(listMap.get(position).get("content").toString());
		aq.id(R.id.reviewName).text(listMap.get(position).get("nick").toString());
		return convertView;
	}

}
