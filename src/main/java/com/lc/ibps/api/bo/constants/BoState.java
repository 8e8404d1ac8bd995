/*
 * Marks a business object in a save request as new or existing, and gives each state its string
 * form.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 保存请求中业务对象的状态：新建或已存在
 */
public enum BoState {
	NEW("new"),
	EXIST("exist");

	private final String value;

	BoState(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
