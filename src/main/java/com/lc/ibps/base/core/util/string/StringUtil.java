/*
 * Thin static helpers over commons-lang3 StringUtils, plus a null-skipping concatenation; every
 * check, join and substring method passes its arguments straight through.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具（commons-lang3 语义）
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * 依次拼接各部分，null 视为空串
	 */
	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		// Elements are appended through their toString, so build("a", null, 1) gives a1, and no
		// arguments give an empty string.
		for (Object part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	/**
	 * Empty means null or length 0, while blank also counts whitespace-only text, so " " is not
	 * empty but is blank.
	 */
	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	/**
	 * commons-lang3 joins null elements as empty strings and returns null for a null array.
	 */
	public static String join(Object[] parts, String separator) {
		return StringUtils.join(parts, separator);
	}

	public static String substringAfterLast(String s, String separator) {
		return StringUtils.substringAfterLast(s, separator);
	}
}
