/*
 * The list is kept by reference, so rows added to it show after notifyDataSetChanged. Count, item
 * and id all follow the list position.
 */
package com.cn.sc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类：没有convertView时按模板生成，再交给creatView填数据
 */
public abstract class CommonBaseAdapter extends BaseAdapter {

	protected Context context;
	protected List<Map<String, Object>> listMap;
	private int itemTemplateId;

	public CommonBaseAdapter(Context context, List<Map<String, Object>> listMap, int itemTemplateId) {
		this.context = context;
		this.listMap = listMap;
		this.itemTemplateId = itemTemplateId;
	}

	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with attachToRoot false lets the parent's layout params apply, while the
			// ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(itemTemplateId, parent, false);
		}
		return creatView(position, convertView, parent);
	}

	/**
	 * The view it gets may be recycled from another position, so every field must be set again.
	 */
	protected abstract View creatView(int position, View convertView, ViewGroup parent);

}
