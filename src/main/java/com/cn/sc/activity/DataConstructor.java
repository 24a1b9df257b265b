/*
 * Receives each reply's id, text and AQuery status, and whether the reply came from a refresh.
 */
package com.cn.sc.activity;

import com.androidquery.callback.AjaxStatus;

/**
 * CommonListView的数据回调
 */
public interface DataConstructor {

	void returnData(int ajaxId, String data, AjaxStatus status, boolean isRefresh);

}
