/*
 * Renders grid cells that show each row's blowNum. The one cell whose position equals the stored
 * selection gets a selected look, and every other cell gets the normal look. Callers change the
 * highlight by calling setSelectedPosition and then refreshing the adapter.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.qt.zlds.R;
import com.cn.sc.adapter.CommonBaseAdapter;
import com.androidquery.AQuery;

import java.util.List;
import java.util.Map;

public class GiveFlowAdapter extends CommonBaseAdapter {
	/**
	 * Holds the text view of whichever cell was rendered last. It is overwritten on every
	 * creatView call.
	 */
	private TextView mtextView;
	/**
	 * -1 means no cell is selected, since positions start at 0.
	 */
	private int selectedPosition = -1;

	public GiveFlowAdapter(Context context,
			List<Map<String, Object>> listMap, int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	/**
	 * Uses the position itself as the id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	// 改变item背景色
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	protected View creatView(int position, View convertView,
			ViewGroup parent) {
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.giveflow_text).text(
				listMap.get(position).get("blowNum").toString());
		mtextView = (TextView) convertView.findViewById(R.id.giveflow_text);
		// Both branches set every property, so a recycled cell never keeps the look of its
		// previous position.
		if (selectedPosition == position) {
			mtextView.setSelected(true);
			mtextView.setPressed(true);
			mtextView.setBackgroundResource(R.drawable.gridview_btn_true);
			mtextView.setTextColor(Color.GRAY);
		} else {
			mtextView.setSelected(false);
			mtextView.setPressed(false);
			mtextView.setBackgroundResource(R.drawable.gridview_click);
			mtextView.setTextColor(Color.WHITE);// 更改文字颜色改为白色
		}
		return convertView;
	}

}
