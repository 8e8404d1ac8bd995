/*
 * Holds a precompiled integer pattern reused across calls.
 */
package com.lc.ibps.base.bo.validator.utils;

import java.util.regex.Pattern;

/**
 * <pre>
 * 描述：正则校验工具类
 * </pre>
 */
public class RegExpValidatorUtils {

	/**
	 * Optional sign then one or more digits: "+12" and "-0" match, while "1.0", "" and " 1" do
	 * not.
	 */
	private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");

	private RegExpValidatorUtils() {
	}

	/**
	 * 是否整数（可带正负号）
	 */
	public static boolean isInteger(String str) {
		return str != null && INTEGER.matcher(str).matches();
	}
}
