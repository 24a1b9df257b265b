/*
 * Static helpers that pull fields out of a server reply JSON string through Jsontool. Each one
 * parses the top-level object and then reads result, desc or data, and where needed a nested list
 * or page count. On any parse failure or missing key the exception is logged and a fallback is
 * returned: 0 from getTotalNums and null from every other method.
 */
package com.cn.qt.zlds.common;

import com.cn.sc.util.Jsontool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtil {
	
	/**
	 * 获取ajax请求返回的desc
	 */
	public static String getDesc(String data){
		Map<String, Object> map = new HashMap<String, Object>();
		String desc=null;
		try {
			map = Jsontool.json2Map(data);
			// A missing desc key makes toString throw a NullPointerException, which is caught
			// below, so the method returns null.
			desc = map.get("desc").toString();	
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return desc;
		
	}
	/**
	 * 获取ajax请求返回的code
	 */
	public static String getCode(String data){
		Map<String, Object> map = new HashMap<String, Object>();
		String code=null;
		try {
			map = Jsontool.json2Map(data);
			// The code is read from the result key, not from a key named code.
			code = map.get("result").toString();	
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return code;
		
	}
	
	/**
	 * 获取object data
	 */
	public static Map<String, Object> getData(String data){
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map = Jsontool.json2Map(data);
			// data is turned back into a string with toString and parsed again, so it must itself
			// be a JSON object.
			map = Jsontool.json2Map(map.get("data").toString());
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	/**
	 * 获取data detailList
	 */
	public static List<Map<String, Object>> getDetailData(String data){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		try {
			// Here data must be a JSON array; a missing or non-array value makes the method return
			// null.
			list = Jsontool.jsonArray2List(Jsontool.json2Map(data).get("data").toString());
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	public static List<Map<String, Object>> getListData(String data){
		
		 Map<String, Object> circleMap = new HashMap<String, Object>();
		 List<Map<String, Object>> circleList =null;
		try {
			
			circleMap = Jsontool.json2Map(data);
			circleList = Jsontool.jsonArray2List(circleMap.get("data").toString());
	
		
		} catch (Exception e) {
			e.printStackTrace();
			circleList =null;
		}
		return circleList;
	}
	/**
	 * 获取总页数
	 */
	public static int getTotalNums(String data){
		 Map<String, Object> circleMap = new HashMap<String, Object>();
		 int tatoalPages = 0;
		 try {
			    circleMap = Jsontool.json2Map(data);
			    circleMap = Jsontool.json2Map(circleMap.get("data").toString());
			    // The server key is spelled tatoalPages; a non-numeric value throws
			    // NumberFormatException and the result stays 0.
			    tatoalPages  =Integer.valueOf(circleMap.get("tatoalPages").toString());
		 } catch (Exception e) {
			e.printStackTrace();
			
		}
		return tatoalPages;
	}
	
	/**
	 * 获取data中的list
	 */
	public static List<Map<String, Object>> getOnReshListData(String data){
		Map<String, Object> map = new HashMap<String, Object>();
		List<Map<String, Object>> list = null;
		try{
			
			map = Jsontool.json2Map(data);
			map = Jsontool.json2Map((map.get("data").toString()));
			// Reads data.list; any failure along the way leaves list null.
			list = Jsontool.jsonArray2List(map.get("list").toString());
		}catch(Exception e){
			e.printStackTrace();
		}
		return list;
	}

}
