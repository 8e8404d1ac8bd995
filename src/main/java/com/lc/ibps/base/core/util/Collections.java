/*
 * Shares its simple name with java.util.Collections, so using both needs a qualified name.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;

/**
 * 集合工具
 */
public class Collections {

	private Collections() {
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
