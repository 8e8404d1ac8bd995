/*
 * Main-to-sub relation kinds, each with its lowercase string form; for example ONE2MANY gives
 * one2many.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象主子关系
 */
public enum BoRelation {
	ONE2ONE("one2one"),
	ONE2MANY("one2many");

	private final String value;

	BoRelation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
