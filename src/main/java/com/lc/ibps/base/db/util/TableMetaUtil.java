/*
 * Hands out one shared JdbcTemplate per DataSource instance, looked up by alias or given directly,
 * so repeated calls reuse the same template.
 */
package com.lc.ibps.base.db.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

/**
 * <pre>
 * 描述：表元数据工具类
 * </pre>
 */
public final class TableMetaUtil {

	private static final Map<DataSource, JdbcTemplate> TEMPLATES = new ConcurrentHashMap<>();

	private TableMetaUtil() {
	}

	/**
	 * 数据源别名对应的JdbcTemplate（与事务使用同一数据源实例）
	 */
	public static JdbcTemplate getJdbcTemplateByDsAlias(String dsAlias) {
		DataSource dataSource = DataSourceUtil.getDataSourceByAlias(dsAlias);
		if (dataSource == null) {
			// An alias with no data source fails here instead of building a template on null.
			throw new IllegalArgumentException("Data source alias is not configured: " + dsAlias);
		}
		return getJdbcTemplate(dataSource);
	}

	public static JdbcTemplate getJdbcTemplate(DataSource dataSource) {
		// computeIfAbsent creates the template once per data source, even under concurrent calls.
		return TEMPLATES.computeIfAbsent(dataSource, JdbcTemplate::new);
	}
}
