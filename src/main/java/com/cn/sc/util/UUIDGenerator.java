/*
 * Returns a random UUID as 32 hex characters, with its dashes removed.
 */
package com.cn.sc.util;

import java.util.UUID;

public class UUIDGenerator {

	public static String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}

}
