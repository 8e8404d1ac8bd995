/*
 * Converts strings to Integer, Boolean and BigDecimal, trimming first and giving null or false
 * instead of throwing when the text does not parse.
 */
package com.lc.ibps.base.core.util.string;

import java.math.BigDecimal;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 字符串转换，输入无效时不抛异常
 */
public class StringConverter {

	private StringConverter() {
	}

	/**
	 * 无法转换时返回 null
	 */
	public static Integer toInteger(String s) {
		try {
			// StringUtils.trim(null) gives null, and Integer.valueOf(null) throws
			// NumberFormatException, so null input also ends in null; " 42 " gives 42.
			return Integer.valueOf(StringUtils.trim(s));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * true/yes/y/on/1（不区分大小写）为 true，其余（包括 null）为 false
	 */
	public static Boolean toBoolean(String s) {
		String value = StringUtils.trim(s);
		// BooleanUtils.toBoolean covers the words, and "1" is tested on its own because that
		// method does not accept digits.
		return BooleanUtils.toBoolean(value) || "1".equals(value);
	}

	/**
	 * 无法转换时返回 null
	 */
	public static BigDecimal toBigDecimal(String s) {
		// The blank check comes first because new BigDecimal on a null string throws
		// NullPointerException, which the catch below does not handle.
		if (StringUtils.isBlank(s)) {
			return null;
		}
		try {
			return new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
