/*
 * Reads typed values from a possibly null map, converting through hutool Convert when the stored
 * type differs from the one asked for.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import cn.hutool.core.convert.Convert;

/**
 * Map 取值工具，Map 为 null 时按缺少键处理
 */
public class MapUtil {

	private MapUtil() {
	}

	public static Object get(Map<String, ?> m, String key) {
		return m == null ? null : m.get(key);
	}

	/**
	 * 值缺失时返回默认值；type 为 null 时返回原值，类型不符时转换
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Map<String, ?> m, String key, Class<T> type, T defaultValue) {
		Object value = get(m, key);
		if (value == null) {
			return defaultValue;
		}
		if (type == null || type.isInstance(value)) {
			return (T) value;
		}
		// Example: a stored "12" asked for as Integer is converted to 12.
		return Convert.convert(type, value, defaultValue);
	}

	public static String getString(Map<String, ?> m, String key) {
		return getString(m, key, null);
	}

	public static String getString(Map<String, ?> m, String key, String defaultValue) {
		Object value = get(m, key);
		// Any non-null value goes through toString, so 5 becomes "5"; an empty string stays empty
		// rather than taking the default.
		return value == null ? defaultValue : value.toString();
	}

	/**
	 * @param blankAsDefault 为 true 时空白值也返回默认值
	 */
	public static String getString(Map<String, ?> m, String key, String defaultValue, boolean blankAsDefault) {
		String value = getString(m, key, defaultValue);
		// Example: value "" with default "n/a" gives "n/a" only when blankAsDefault is true.
		return blankAsDefault && StringUtils.isBlank(value) ? defaultValue : value;
	}

	public static Boolean getBoolean(Map<String, ?> m, String key, boolean defaultValue) {
		return Convert.toBool(get(m, key), defaultValue);
	}

	/**
	 * 缺失时返回 0
	 */
	public static Integer getInteger(Map<String, ?> m, String key) {
		// A stored String "7" is converted to 7; an Integer value is returned as is.
		return get(m, key, Integer.class, 0);
	}
}
