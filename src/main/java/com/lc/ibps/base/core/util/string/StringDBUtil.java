/*
 * Turns underscore-separated database column names into camel-case property names.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库字段名与属性名转换
 */
public class StringDBUtil {

	private StringDBUtil() {
	}

	/**
	 * 下划线字段名转驼峰属性名，如 create_time_ 转为 createTime
	 */
	public static String dbFieldToField(String dbField) {
		StringBuilder sb = new StringBuilder();
		// StringUtils.split drops empty tokens, so leading, trailing or doubled underscores
		// vanish: create_time_ splits to [create, time]. The first part keeps its case and later
		// parts get an upper-case first letter, giving createTime.
		for (String part : StringUtils.split(dbField, '_')) {
			sb.append(sb.length() == 0 ? part : StringUtils.capitalize(part));
		}
		return sb.toString();
	}
}
