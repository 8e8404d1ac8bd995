/*
 * Holds one generated SQL statement with its bind values, kept as a single array for a select or
 * count and as a list of arrays for a batched insert, update or delete, plus the data-source
 * alias, the main-table flag, the key value and the add/upd operation.
 */
package com.lc.ibps.base.bo.model;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：生成的一条 SQL 及其参数
 * </pre>
 */
public class SqlMapVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sql;
	/** 查询（select/count）的参数 */
	private Object[] param;
	/** 增删改的批量参数 */
	private List<Object[]> params;
	private String dsAlias;
	/** 是否主表语句 */
	private boolean main;
	/** 主键值 */
	private String mainKey;
	/** 操作：add / upd */
	private String op;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getParam() {
		return param;
	}

	/**
	 * Stores the caller's array reference as is, so later edits to that array show through
	 * getParam.
	 */
	public void setParam(Object[] param) {
		this.param = param;
	}

	public List<Object[]> getParams() {
		return params;
	}

	public void setParams(List<Object[]> params) {
		this.params = params;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getMainKey() {
		return mainKey;
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}
}
