/*
 * Collects query conditions as an AND-joined SQL fragment plus a map of bound values. getParams
 * returns a copy of the values with the fragment under whereSql. Paging is fixed at offset 0, with
 * no limit unless setPageLimitOne is called.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 描述：默认查询过滤器，条件以 #{name} 绑定参数拼入 whereSql
 * </pre>
 */
public class DefaultQueryFilter implements QueryFilter, Serializable {

	private static final long serialVersionUID = 2818463651305713520L;

	private final Map<String, Object> params = new HashMap<>();
	private final StringBuilder whereSql = new StringBuilder();
	private int limit = Integer.MAX_VALUE;

	@Override
	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		if (whereSql.length() > 0) {
			whereSql.append(" AND ");
		}
		// The name is used both as column text and as parameter key, so it goes into the SQL as
		// written; with an operator text of =, the name age gives age = #{age}.
		whereSql.append(name).append(' ').append(op.op()).append(" #{").append(name).append('}');
		// A repeated name adds a second condition but replaces the earlier value, so both
		// conditions bind the last one. The value argument is not stored; only realValue is.
		params.put(name, realValue);
	}

	@Override
	public void addParamsFilter(String key, Object value) {
		params.put(key, value);
	}

	@Override
	public void setPageLimitOne() {
		limit = 1;
	}

	@Override
	public Map<String, Object> getParams() {
		// The copy keeps callers from changing the filter, and a params entry named whereSql is
		// overwritten by the fragment.
		Map<String, Object> map = new HashMap<>(params);
		map.put("whereSql", whereSql.toString());
		return map;
	}

	@Override
	public int getOffset() {
		return 0;
	}

	@Override
	public int getLimit() {
		return limit;
	}
}
