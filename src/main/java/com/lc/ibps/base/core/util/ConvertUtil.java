/*
 * Turns a Map, List or JSON text into Map forms through JacksonUtil.
 */
package com.lc.ibps.base.core.util;

import java.util.List;
import java.util.Map;

/**
 * 把 Map/List 或 JSON 字符串转为 Map 或 Map 列表，类型不符时返回 null
 */
public class ConvertUtil {

	private ConvertUtil() {
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> convertToMap(Object obj) {
		if (obj instanceof Map) {
			// The same instance is returned, not a copy, and its keys are not checked to be
			// Strings.
			return (Map<String, Object>) obj;
		}
		// Text that is not a JSON object, such as "[1]" or "abc", falls through to null.
		if (obj instanceof String && JacksonUtil.isJsonObject((String) obj)) {
			return JacksonUtil.toMap((String) obj);
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<Map> convertToMapList(Object obj) {
		if (obj instanceof List) {
			return (List<Map>) obj;
		}
		if (obj instanceof String && JacksonUtil.isJsonArray((String) obj)) {
			return JacksonUtil.getDTOList((String) obj, Map.class);
		}
		return null;
	}
}
