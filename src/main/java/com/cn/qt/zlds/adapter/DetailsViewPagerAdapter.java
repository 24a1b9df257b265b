/*
 * Adds nothing to ViewPagerAdapter and pages the given views the same way.
 */
package com.cn.qt.zlds.adapter;

import android.view.View;

import java.util.List;

/**
 * 应用详情的翻页适配器
 */
public class DetailsViewPagerAdapter extends ViewPagerAdapter {

	public DetailsViewPagerAdapter(List<View> views) {
		super(views);
	}

}
