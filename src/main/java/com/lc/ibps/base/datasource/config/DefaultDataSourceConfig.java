/*
 * Spring component that answers the database type for a data source alias by delegating to DbUtil,
 * which reads it from JDBC metadata and caches it.
 */
package com.lc.ibps.base.datasource.config;

import org.springframework.stereotype.Component;

import com.lc.ibps.base.datasource.util.DbUtil;

/**
 * <pre>
 * 描述：数据源配置的默认实现，数据库类型由数据源元数据识别
 * </pre>
 */
@Component
public class DefaultDataSourceConfig implements IDataSource {

	@Override
	public String getDbType(String alias) {
		// Returns null for an alias that has no configured data source.
		return DbUtil.getDBtypeByAliases(alias);
	}
}
