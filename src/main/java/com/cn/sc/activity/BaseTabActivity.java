/*
 * Tab screen whose indicators are views from the layout. Each TabHost tab gets a blank indicator,
 * and the layout view given for it switches to its tag when clicked. markSelected then walks the
 * tag map so that only the current tab's view is selected.
 */
package com.cn.sc.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 选项卡基类：布局里的按钮就是选项卡
 */
public class BaseTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

	/**
	 * Insertion-ordered map from tag to view id; a repeated tag replaces its view id.
	 */
	private Map<String, Integer> tabButtons = new LinkedHashMap<String, Integer>();

	/**
	 * @param tag 选项卡标签
	 * @param indicatorViewId 布局中作为按钮的控件
	 * @param content 选项卡页面
	 */
	public void addTab(final String tag, int indicatorViewId, Intent content) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(new View(this)).setContent(content));
		tabButtons.put(tag, indicatorViewId);
		findViewById(indicatorViewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTabHost().setCurrentTabByTag(tag);
				markSelected(tag);
			}
		});
		// Selection is refreshed after every add because the first tab added becomes the current
		// tab.
		markSelected(tabHost.getCurrentTabTag());
	}

	/**
	 * 分隔线，没有页面
	 */
	public void addTab(String tag, int indicatorViewId) {
	}

	@Override
	public void onTabChanged(String tabId) {
		markSelected(tabId);
	}

	private void markSelected(String tabId) {
		for (String tag : tabButtons.keySet()) {
			findViewById(tabButtons.get(tag)).setSelected(tag.equals(tabId));
		}
	}

}
