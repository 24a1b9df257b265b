/*
 * Formats a date with the given pattern, using a new SimpleDateFormat in the default locale on
 * each call.
 */
package com.cn.sc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTool {

	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

}
