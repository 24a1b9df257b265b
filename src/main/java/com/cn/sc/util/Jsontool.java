/*
 * The String overloads parse their input and then delegate to the object overloads. Conversion
 * goes only one level deep.
 */
package com.cn.sc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转集合；内层的对象和数组仍是JSONObject/JSONArray，toString()即json文本
 */
public class Jsontool {

	public static Map<String, Object> json2Map(String json) throws JSONException {
		return json2Map(new JSONObject(json));
	}

	public static Map<String, Object> json2Map(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A JSON null is stored as JSONObject.NULL, not as Java null, and key order is lost in
			// the HashMap.
			map.put(key, json.get(key));
		}
		return map;
	}

	public static List<Map<String, Object>> jsonArray2List(String json) throws JSONException {
		return jsonArray2List(new JSONArray(json));
	}

	public static List<Map<String, Object>> jsonArray2List(JSONArray json) throws JSONException {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < json.length(); i++) {
			// Every element must be an object; otherwise getJSONObject throws and the whole
			// conversion fails.
			list.add(json2Map(json.getJSONObject(i)));
		}
		return list;
	}

}
