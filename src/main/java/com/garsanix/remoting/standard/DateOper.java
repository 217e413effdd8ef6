/*
 * Formats the current time with a given SimpleDateFormat pattern, creating a new formatter on each
 * call.
 */
package com.garsanix.remoting.standard;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateOper {
	/**
	 * 按格式取当前时间
	 */
	public static String getNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
