/*
 * Query condition operators, each carrying its SQL operator text; equality is the only one.
 */
package com.lc.ibps.api.base.query;

/**
 * <pre>
 * 描述：查询条件运算符
 * </pre>
 */
public enum QueryOP {
	EQUAL("=");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	public String op() {
		return op;
	}
}
