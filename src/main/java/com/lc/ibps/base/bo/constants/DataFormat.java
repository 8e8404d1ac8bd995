/*
 * Data format values; DataObjectModelFactory accepts json and jackson and rejects xml.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 数据格式，值参与策略 Bean 名称的拼接
 */
public enum DataFormat {
	JSON("json"),
	JACKSON("jackson"),
	XML("xml");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
