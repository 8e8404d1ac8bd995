/*
 * Wraps hutool ObjectUtil.isEmpty, with isNotEmpty as its plain negation.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * 空值判断：null、空字符串、空集合、空 Map 及空数组为空，其他对象（包括数字 0）不为空
 */
public class BeanUtils {

	private BeanUtils() {
	}

	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
