/*
 * Small date helpers: the current epoch time and calendar arithmetic.
 */
package com.lc.ibps.base.core.util.time;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	private DateUtil() {
	}

	public static long getCurrentTimeInMillis() {
		return System.currentTimeMillis();
	}

	public static Date add(Date date, int calendarField, int amount) {
		// Uses the default time zone and locale. Calendar.add adjusts larger fields as needed, so
		// adding one MONTH to the 31st lands on the last day of a shorter month, and a negative
		// amount goes back.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(calendarField, amount);
		return calendar.getTime();
	}
}
