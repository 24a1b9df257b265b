/*
 * Renders prize rows, each with a masked mobile number and a highlighted coin count, using
 * HTML-formatted text.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.sc.adapter.CommonBaseAdapter;

import java.util.List;
import java.util.Map;

public class NiuAdapter extends CommonBaseAdapter {

	public NiuAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView
				.findViewById(R.id.content);
		String mobile = listMap.get(position).get("mobile").toString();
		// Keeps characters 0–2 and 8–10 with five asterisks between them, so the mobile must be at
		// least 11 characters long. For an 11-digit number this hides the middle five digits.
		if (mobile != null && !mobile.equals("")) {
			String mobile_one = (String) mobile.subSequence(0, 3);
			String mobile_two = (String) mobile.subSequence(8, 11);
			String html = "恭喜:" + mobile_one + "*****" + mobile_two;
			textView.setText(Html.fromHtml(html));
		}
		TextView mtextView = (TextView) convertView
				.findViewById(R.id.reward_niubi);
		// Wraps the bandrNum value in a font tag so that Html.fromHtml colours only the number.
		String mhtml = "刮出牛币" + "<font color=\"#ab242b\">"
				+ listMap.get(position).get("bandrNum").toString()
				+ "</font>个" + "</p>";
		mtextView.setText(Html.fromHtml(mhtml));
		return convertView;
	}

}
