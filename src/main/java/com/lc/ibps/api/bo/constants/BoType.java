/*
 * Business object kinds with their string forms: an ordinary object is object and external data is
 * out.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象类型：普通对象或外部数据
 */
public enum BoType {
	OBJECT("object"),
	OUT("out");

	private final String value;

	BoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
