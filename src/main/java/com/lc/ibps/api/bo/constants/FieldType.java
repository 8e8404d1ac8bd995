/*
 * Form input field types, keyed by their field_type string; fromKey scans every constant and
 * returns null when no key matches.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 表单输入字段类型，key 为表单定义中的 field_type
 */
public enum FieldType {
	TEXT("text"),
	TEXTAREA("textarea"),
	NUMBER("number"),
	DATE_PICKER("datePicker"),
	CHECKBOX("checkbox"),
	TABLE("table"),
	BIG_TABLE("bigTable"),
	AUTO_NUMBER("autoNumber"),
	CURRENT_DATE("currentDate"),
	CURRENT_TIME("currentTime"),
	DICTIONARY("dictionary"),
	SELECTOR("selector"),
	HIDDEN("hidden");

	private final String key;

	FieldType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}

	/**
	 * Case-sensitive: "datepicker" finds nothing, because the key of DATE_PICKER is "datePicker";
	 * a null key also returns null.
	 */
	public static FieldType fromKey(String key) {
		for (FieldType type : values()) {
			if (type.key.equals(key)) {
				return type;
			}
		}
		return null;
	}
}
