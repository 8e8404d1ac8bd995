/*
 * Formats an epoch-millisecond value with a caller-given pattern in the default time zone.
 */
package com.lc.ibps.base.core.util.time;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 时间工具
 */
public class TimeUtil {

	private TimeUtil() {
	}

	public static String getDate(long millis, String pattern) {
		return DateFormatUtils.format(millis, pattern);
	}
}
