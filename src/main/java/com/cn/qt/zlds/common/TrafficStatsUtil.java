/*
 * Provides one static byte-count method that returns the constant 0L.
 */
package com.cn.qt.zlds.common;

public class TrafficStatsUtil {

	public static long getAppBytes() {
		return 0L;
	}
}
