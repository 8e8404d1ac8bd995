/*
 * Status values of a definition; the active state is the only one, with the string actived.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 业务对象定义状态
 */
public enum BoStatus {
	ACTIVED("actived");

	private final String value;

	BoStatus(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
