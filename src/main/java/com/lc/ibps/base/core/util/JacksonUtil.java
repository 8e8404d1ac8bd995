/*
 * Parses and writes JSON through one shared ObjectMapper; toMapRecursion also expands string
 * values that themselves hold JSON, and readTree backs the shape tests by turning unparseable text
 * into null instead of an exception.
 */
package com.lc.ibps.base.core.util;

import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON 工具（Jackson），解析失败抛出非受检异常
 */
public class JacksonUtil {

	/**
	 * ObjectMapper is thread-safe once configured, so one instance serves all callers.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	/**
	 * Captures the generic map type so readValue yields Map<String, Object> without an unchecked
	 * cast.
	 */
	private static final TypeReference<Map<String, Object>> MAP_TYPE = new TypeReference<Map<String, Object>>() {
	};

	private JacksonUtil() {
	}

	/**
	 * 解析 JSON 对象，null 或空白返回 null
	 */
	public static Map<String, Object> toMap(String json) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, MAP_TYPE);
		} catch (JsonProcessingException e) {
			// Valid JSON that is not an object, such as "[1]", also fails here, as a mismatch
			// wrapped in UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 同 toMap，值为 JSON 对象或数组的字符串也逐层解析
	 */
	public static Map<String, Object> toMapRecursion(String json) {
		Map<String, Object> map = toMap(json);
		if (map != null) {
			map.replaceAll((k, v) -> expand(v));
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static Object expand(Object value) {
		if (value instanceof String) {
			String s = (String) value;
			// Example: a value holding the text {"b":"[1,2]"} becomes a map whose b is the list
			// [1, 2]; text such as 123 or true parses but is neither object nor array, so it stays
			// a String.
			JsonNode node = readTree(s);
			if (node != null && node.isObject()) {
				return toMapRecursion(s);
			}
			if (node != null && node.isArray()) {
				value = getDTOList(s, Object.class);
			}
		}
		// Replacement is in place, so nested maps and lists are rewritten rather than copied.
		if (value instanceof Map) {
			((Map<String, Object>) value).replaceAll((k, v) -> expand(v));
		} else if (value instanceof List) {
			((List<Object>) value).replaceAll(JacksonUtil::expand);
		}
		return value;
	}

	/**
	 * 序列化为 JSON，null 返回 null
	 */
	public static String toJsonString(Object o) {
		if (o == null) {
			return null;
		}
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * 解析 JSON 数组，null 或空白返回 null，不是数组时抛出异常
	 */
	public static <T> List<T> getDTOList(String json, Class<T> type) {
		if (StringUtils.isBlank(json)) {
			return null;
		}
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, type));
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static boolean isEmpty(String json) {
		// Compares trimmed text exactly: " [] " is empty but "[ ]" and "{ }" are not.
		return StringUtils.isBlank(json) || StringUtils.equalsAny(json.trim(), "{}", "[]", "null");
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isJsonObject(String s) {
		JsonNode node = readTree(s);
		return node != null && node.isObject();
	}

	public static boolean isJsonArray(String s) {
		JsonNode node = readTree(s);
		return node != null && node.isArray();
	}

	/**
	 * 不是 JSON 对象时抛出带 message 的异常
	 */
	public static void assert0(String json, String message) {
		if (!isJsonObject(json)) {
			throw new IllegalArgumentException(message);
		}
	}

	private static JsonNode readTree(String s) {
		if (s == null) {
			return null;
		}
		try {
			return MAPPER.readTree(s);
		} catch (JsonProcessingException e) {
			// Unparseable text yields null, so isJsonObject and isJsonArray answer false rather
			// than throw.
			return null;
		}
	}
}
