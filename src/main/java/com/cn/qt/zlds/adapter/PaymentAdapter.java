/*
 * Renders account-record rows. Each row shows a date cut from createTime and, by the record's
 * type, an income or expense label, a signed and coloured amount and a tag. The tag depends on the
 * resources code.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.cn.qt.zlds.R;
import com.cn.sc.adapter.CommonBaseAdapter;
import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

public class PaymentAdapter extends CommonBaseAdapter {

	public PaymentAdapter(Context context,
			List<Map<String, Object>> listMap, int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		AQuery aq = new AQuery(convertView);
		String resources = listMap.get(position).get("resources").toString();
		String createTime = listMap.get(position).get("createTime").toString();
		// Keeps characters 5–9, so createTime must be at least 10 characters long. For a
		// "yyyy-MM-dd..." value this gives "MM-dd".
		String time = (String) createTime.subSequence(5, 10);
		aq.id(R.id.menu_date).text(time);
		// Type "1" is income and type "2" is expense. Any other type sets only the date, so the
		// other views keep whatever the recycled row held.
		if (listMap.get(position).get("type").toString().equals("1")) {
			aq.id(R.id.zhi).text("收入");
			// Resource "3" amounts are parsed as doubles and rounded to two decimals with no "+"
			// sign. All other income amounts are shown as given, with a "+" prefix.
			if (resources.equals("3")) {
				String count = listMap.get(position).get("count").toString();
				aq.id(R.id.menu_record).text(
						vidDouble(Double.parseDouble(count))
								+ "");
			} else {
				aq.id(R.id.menu_record).text(
						"+" + listMap.get(position).get("count").toString());
			}

			// Resource "2" gets a fixed gift label. Any other resource code shows the row's
			// "desc".
			if (resources.equals("2")) {
				aq.id(R.id.menu_tag).text("赠送");
			} else {
				aq.id(R.id.menu_tag).text(listMap.get(position).get("desc").toString());
			}
			aq.id(R.id.menu_record).textColor(Color.RED);
		} else if (listMap.get(position).get("type").toString().equals("2")) {
			aq.id(R.id.zhi).text("支出");
			aq.id(R.id.menu_record).text(
					"-" + listMap.get(position).get("count").toString());
			if (resources.equals("2")) {
				aq.id(R.id.menu_tag).text("用户赠送流量");
			} else {
				aq.id(R.id.menu_tag).text(listMap.get(position).get("desc").toString());
			}
			aq.id(R.id.menu_record).getTextView()
					.setTextColor(Color.parseColor("#00FF00"));

		}
		return convertView;
	}

	/**
	 * Scales by 100, rounds to the nearest integer and divides back. For example, 3.14159 becomes
	 * 314.159, which rounds to 314 and gives 3.14.
	 */
	private double vidDouble(double dl) {
		int j = (int) Math.round(dl * 100);
		return j / 100.0;
	}
}
