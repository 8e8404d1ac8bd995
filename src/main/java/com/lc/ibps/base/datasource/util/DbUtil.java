/*
 * Works out what kind of database a data source is from the JDBC product name, normalises it to
 * mysql, postgres or oracle, and caches the answer per DataSource instance. getCurDBtype prefers
 * the type stored in DbContextHolder and otherwise resolves the current alias through
 * DataSourceUtil. Also exposes the business table name case setting.
 */
package com.lc.ibps.base.datasource.util;

import java.sql.DatabaseMetaData;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.jdbc.support.MetaDataAccessException;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

/**
 * <pre>
 * 描述：数据库工具类
 * 数据库类型取值：mysql（含MariaDB）、oracle、postgres 等，由数据源的元数据识别。
 * </pre>
 */
public final class DbUtil {

	/**
	 * Keyed by the DataSource object itself, so the metadata lookup runs once per instance.
	 */
	private static final Map<DataSource, String> DB_TYPES = new ConcurrentHashMap<>();

	private DbUtil() {
	}

	/**
	 * 业务表表名、字段名大小写：upper、lower，其他值保持原样（配置 business.table.upper.lower）
	 */
	public static String getBusinessTableUpperOrLower() {
		// Passes lower as the default argument to the property lookup.
		return AppUtil.getProperty("business.table.upper.lower", String.class, "lower");
	}

	/**
	 * 当前数据源的数据库类型
	 */
	public static String getCurDBtype() {
		String dbType = DbContextHolder.getDbType();
		// A blank type in the context falls through to a metadata lookup for the current alias,
		// which opens a connection the first time that data source is seen.
		return StringUtil.isNotBlank(dbType) ? dbType : getDBtypeByAliases(DataSourceUtil.getCurrentDsAlias());
	}

	/**
	 * 数据源别名对应的数据库类型，别名未配置时返回null
	 */
	public static String getDBtypeByAliases(String alias) {
		DataSource dataSource = DataSourceUtil.getDataSourceByAlias(alias);
		if (dataSource == null) {
			return null;
		}
		// computeIfAbsent runs readDbType at most once per instance. If it throws, no entry is
		// stored, so the next call tries again.
		return DB_TYPES.computeIfAbsent(dataSource, DbUtil::readDbType);
	}

	private static String readDbType(DataSource dataSource) {
		String product;
		try {
			// extractDatabaseMetaData borrows a connection, reads the product name and releases
			// the connection. Lower-casing makes the substring checks below work; for example
			// MariaDB becomes mariadb, which maps to mysql.
			product = JdbcUtils.extractDatabaseMetaData(dataSource, DatabaseMetaData::getDatabaseProductName).toLowerCase();
		} catch (MetaDataAccessException e) {
			// The checked metadata failure is wrapped in an unchecked exception so that it can
			// pass through the computeIfAbsent function.
			throw new IllegalStateException(e.getMessage(), e);
		}
		if (product.contains("mysql") || product.contains("mariadb")) {
			return "mysql";
		}
		if (product.contains("postgres")) {
			return "postgres";
		}
		if (product.contains("oracle")) {
			return "oracle";
		}
		// Any other product name is returned lower-cased as it is; a product named H2 gives h2.
		return product;
	}
}
