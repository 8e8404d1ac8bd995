/*
 * Layout container types of a form, such as grid or tabs, each with its key string; none of them
 * holds an input value.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 表单布局字段类型（非输入字段）
 */
public enum FieldTypeNonInput {
	GRID("grid"),
	TABS("tabs"),
	STEPS("steps"),
	COLLAPSE("collapse"),
	FIELDSET("fieldset"),
	CARD("card");

	private final String key;

	FieldTypeNonInput(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
