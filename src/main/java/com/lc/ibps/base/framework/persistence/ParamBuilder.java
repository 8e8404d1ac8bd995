/*
 * Collects named statement parameters in a mutable map; a repeated key overwrites the earlier
 * value, and p() returns the map itself.
 */
package com.lc.ibps.base.framework.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：MyBatis 语句参数构建器，b().a(key, value).p()
 * </pre>
 */
public class ParamBuilder {

	private final Map<String, Object> params = new HashMap<>();

	public ParamBuilder a(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public Map<String, Object> p() {
		return params;
	}
}
