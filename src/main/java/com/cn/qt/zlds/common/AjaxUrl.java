/*
 * Appends each map entry to the url as a UTF-8 encoded query pair.
 */
package com.cn.qt.zlds.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class AjaxUrl {

	/**
	 * GET地址：参数拼到url后面
	 */
	public static String work(String url, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(url);
		// The first pair gets "?" and the rest get "&". For example, "u" with {a=1, b=x y} gives
		// "u?a=1&b=x+y". A null value is sent as "null".
		String sep = "?";
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			try {
				sb.append(sep).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			sep = "&";
		}
		return sb.toString();
	}

}
