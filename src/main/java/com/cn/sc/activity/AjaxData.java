/*
 * Turns a server reply into list rows by reading the array at data.pageData and mapping each of
 * its objects to a key-value map.
 */
package com.cn.sc.activity;

import com.cn.sc.util.Jsontool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AjaxData {

	/**
	 * data.pageData 的行，解析失败时为空列表
	 */
	public static List<Map<String, Object>> getListData(String json) {
		try {
			// Any parse failure, a missing data or pageData key, or an element that is not an
			// object ends in the catch, which returns an empty list.
			return Jsontool.jsonArray2List(new JSONObject(json).getJSONObject("data").getJSONArray("pageData"));
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Map<String, Object>>();
		}
	}

}
