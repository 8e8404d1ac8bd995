package com.lc.ibps.api.base.query;

import java.util.Map;

/**
 * <pre>
 * 描述：查询过滤器（条件、参数与分页）
 * </pre>
 */
public interface QueryFilter {

	/**
	 * 增加条件 name op realValue；value 为显示值
	 */
	void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op);

	void addParamsFilter(String key, Object value);

	/**
	 * 第一页，每页一条
	 */
	void setPageLimitOne();

	/**
	 * 语句参数：各条件值（以条件名为键）、附加参数，以及拼好的条件 whereSql
	 */
	Map<String, Object> getParams();

	int getOffset();

	int getLimit();
}
