/*
 * Signs a parameter map as 32 lowercase hex characters and leaves the caller's map unchanged.
 */
package com.cn.sc.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名：参数按key的ASCII顺序拼成 k=v&k=v，再取MD5(小写十六进制)
 */
public class AsciiSorting {

	public static String asciiSorting(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts keys by String.compareTo. A null key throws here, and a null
		// value is appended as null. For example, {b=2, a=1} becomes a=1&b=2.
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x prints every byte, negative ones included, as exactly two digits.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
