/*
 * Pages a fixed list of prebuilt views. Each page's key object is the view itself: it is added to
 * the container when shown and removed when destroyed, and isViewFromObject matches the two by
 * identity.
 */
package com.cn.qt.zlds.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一组View的翻页适配器
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * The caller's list is kept as given, so getCount follows any later change to it.
	 */
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
