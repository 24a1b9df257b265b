/*
 * Subclass of CommonBaseAdapter that passes its context, row maps and item layout id to the
 * superclass and overrides creatView.
 */
package com.cn.qt.zlds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cn.sc.adapter.CommonBaseAdapter;

import java.util.List;
import java.util.Map;

public class AppDetailsPictureAdapter extends CommonBaseAdapter{

	public AppDetailsPictureAdapter(Context context,
			List<Map<String, Object>> listMap, int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
