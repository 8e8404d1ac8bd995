/*
 * Formats dates to text and parses text back with commons-lang3. Formatting uses yyyy-MM-dd
 * HH:mm:ss unless a pattern is given, and single-argument parsing tries a fixed list of candidate
 * patterns.
 */
package com.lc.ibps.base.core.util.time;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 日期格式化与解析，默认格式 yyyy-MM-dd HH:mm:ss
 */
public class DateFormatUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * parseDateStrictly tries these in order and is non-lenient, so an out-of-range month fails
	 * every pattern. The time-only patterns produce a time on the epoch day.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy-MM-dd'T'HH:mm:ss", "HH:mm:ss",
			"HH:mm" };

	private DateFormatUtil() {
	}

	public static String format(Date date) {
		return format(date, DEFAULT_PATTERN);
	}

	/**
	 * date 为 null 时返回 null
	 */
	public static String format(Date date, String pattern) {
		return date == null ? null : DateFormatUtils.format(date, pattern);
	}

	/**
	 * 依次尝试常用格式，都不匹配时返回 null
	 */
	public static Date parse(String s) {
		try {
			// The result comes from the first pattern that parses the whole trimmed string; for
			// example 12:30 matches only HH:mm.
			return DateUtils.parseDateStrictly(s.trim(), PATTERNS);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Unlike parse(String), this does not trim its input, and a failure surfaces as a
	 * ParseException instead of null.
	 */
	public static Date parse(String s, String pattern) throws ParseException {
		return DateUtils.parseDateStrictly(s, pattern);
	}
}
