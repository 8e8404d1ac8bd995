/*
 * Predefined field formats, each with a lookup key, a display label and a regular expression.
 * fromKey scans every constant in turn and returns the first one whose key matches.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 字段预定义的数据格式：key、名称及整体匹配的正则
 */
public enum FieldDataFormat {
	/**
	 * The patterns carry no ^ or $ anchors, so they check a whole value only when used with a
	 * full-match call such as String.matches.
	 */
	EMAIL("email", "邮箱", "[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}"),
	MOBILE("mobile", "手机号码", "1[3-9]\\d{9}"),
	PHONE("phone", "电话号码", "(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?"),
	IDCARD("idcard", "身份证号码", "\\d{15}|\\d{17}[\\dXx]"),
	URL("url", "网址", "(https?|ftp)://[^\\s/$.?#][^\\s]*"),
	POSTCODE("postcode", "邮政编码", "[1-9]\\d{5}");

	private final String key;
	private final String label;
	private final String reg;

	FieldDataFormat(String key, String label, String reg) {
		this.key = key;
		this.label = label;
		this.reg = reg;
	}

	public String key() {
		return key;
	}

	public String label() {
		return label;
	}

	public String reg() {
		return reg;
	}

	/**
	 * Matching is case-sensitive, and a null or unknown key returns null instead of throwing.
	 */
	public static FieldDataFormat fromKey(String key) {
		for (FieldDataFormat format : values()) {
			if (format.key.equals(key)) {
				return format;
			}
		}
		return null;
	}
}
