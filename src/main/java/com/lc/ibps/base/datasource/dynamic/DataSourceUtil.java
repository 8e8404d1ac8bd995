/*
 * Resolves data source aliases to DataSource objects. The default alias maps to the container's
 * DataSource bean, and other aliases and tenant aliases are built from configuration properties.
 * The current alias comes from the per-thread value in DbContextHolder and falls back to the
 * configured default. Built sources are kept in a static map keyed by property prefix, so one
 * instance serves each prefix for the life of the class.
 */
package com.lc.ibps.base.datasource.dynamic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * <pre>
 * 描述：数据源工具类，别名 -> 数据源
 * 默认别名对应容器中的 DataSource；其他别名由配置 db.datasource.&lt;别名&gt;.url/username/password 定义，
 * 租户独立数据源由 db.tenant.&lt;租户ID&gt;.&lt;别名&gt;.url/username/password 定义。
 * </pre>
 */
public final class DataSourceUtil {

	/**
	 * Keyed by a property prefix such as db.datasource.report or db.tenant.t1.report; only
	 * getDataSource writes to it, so the default bean is never stored here.
	 */
	private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();

	private DataSourceUtil() {
	}

	/**
	 * 默认数据源别名（配置 datasource.default.alias）
	 */
	public static String getDefaultDsAlias() {
		// Passes dataSourceDefault as the default argument to the property lookup.
		return AppUtil.getProperty("datasource.default.alias", String.class, "dataSourceDefault");
	}

	/**
	 * 当前线程的数据源别名，未设置时为默认别名
	 */
	public static String getCurrentDsAlias() {
		String alias = DbContextHolder.getDataSource();
		// Blank covers both an unset (null) alias and an empty one.
		return StringUtil.isBlank(alias) ? getDefaultDsAlias() : alias;
	}

	/**
	 * 按别名取数据源，别名为空或为默认别名时取默认数据源，未配置的别名返回null
	 */
	public static DataSource getDataSourceByAlias(String alias) {
		// The comparison with the default alias ignores case, so DATASOURCEDEFAULT also returns
		// the bean.
		if (StringUtil.isBlank(alias) || alias.equalsIgnoreCase(getDefaultDsAlias())) {
			return AppUtil.getBean(DataSource.class);
		}
		return getDataSource("db.datasource." + alias);
	}

	public static boolean isTenantDataSource(String tenantId, String alias) {
		// Only checks that a url property is present; it neither builds nor caches a data source.
		return StringUtil.isNotBlank(AppUtil.getProperty(tenantPrefix(tenantId, alias) + ".url", String.class, null));
	}

	/**
	 * 租户独立数据源，未配置时返回null
	 */
	public static DataSource getTenantDataSource(String tenantId, String alias) {
		return getDataSource(tenantPrefix(tenantId, alias));
	}

	private static String tenantPrefix(String tenantId, String alias) {
		// Tenant t1 and alias report give db.tenant.t1.report, the prefix to which .url, .username
		// and .password are appended.
		return "db.tenant." + tenantId + "." + alias;
	}

	private static DataSource getDataSource(String prefix) {
		// The cache is checked before configuration is read, so a prefix that has been built is
		// never looked up again.
		DataSource dataSource = DATA_SOURCES.get(prefix);
		if (dataSource != null) {
			return dataSource;
		}
		String url = AppUtil.getProperty(prefix + ".url", String.class, null);
		// A missing url means the prefix is not configured, and nothing is cached for it.
		if (StringUtil.isBlank(url)) {
			return null;
		}
		// computeIfAbsent keeps one instance per prefix even when two threads reach this point
		// together. The url read above is used, and username and password fall back to empty
		// strings. DriverManagerDataSource opens a new JDBC connection on every getConnection
		// call, without pooling.
		return DATA_SOURCES.computeIfAbsent(prefix, k -> new DriverManagerDataSource(url,
				AppUtil.getProperty(k + ".username", String.class, ""), AppUtil.getProperty(k + ".password", String.class, "")));
	}
}
