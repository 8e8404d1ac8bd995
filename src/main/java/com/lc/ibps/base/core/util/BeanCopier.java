/*
 * Deep-copies by serializing and deserializing, so every object reachable from source must be
 * Serializable.
 */
package com.lc.ibps.base.core.util;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * 通过序列化深拷贝对象
 */
public class BeanCopier {

	private BeanCopier() {
	}

	public static <T extends Serializable> T copy(T source) {
		return SerializationUtils.clone(source);
	}
}
