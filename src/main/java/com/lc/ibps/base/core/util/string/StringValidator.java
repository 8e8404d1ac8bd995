/*
 * Checks whether a string is a plain signed decimal number with one precompiled regular
 * expression.
 */
package com.lc.ibps.base.core.util.string;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringValidator {

	/**
	 * Accepts forms such as 12, -3.5, 4. and .5, and rejects exponents, spaces, grouping commas
	 * and a lone sign or dot.
	 */
	private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");

	private StringValidator() {
	}

	/**
	 * 是否为数字（可带符号与小数部分）
	 */
	public static boolean isRoundNumber(String s) {
		// matches() needs the whole string to fit the pattern, not just part of it.
		return s != null && NUMBER.matcher(s).matches();
	}
}
