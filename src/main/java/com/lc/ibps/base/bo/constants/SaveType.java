/*
 * Save modes of a definition; deploy is the only value.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 业务对象定义保存方式：发布新版本
 */
public enum SaveType {
	DEPLOY("deploy");

	private final String value;

	SaveType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
