/*
 * Holds the current data source alias and database type for each thread. TransmittableThreadLocal
 * lets these values be passed on to pooled threads whose tasks are wrapped for it.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * <pre>
 * 描述：当前线程使用的数据源别名及数据库类型
 * </pre>
 */
public final class DbContextHolder {

	private static final TransmittableThreadLocal<String> ALIAS = new TransmittableThreadLocal<>();
	private static final TransmittableThreadLocal<String> DB_TYPE = new TransmittableThreadLocal<>();

	private DbContextHolder() {
	}

	/**
	 * Both values are set together; passing nulls or calling clearDataSource makes DataSourceUtil
	 * and DbUtil fall back to their defaults.
	 */
	public static void setDataSource(String alias, String dbType) {
		ALIAS.set(alias);
		DB_TYPE.set(dbType);
	}

	/** 当前数据源别名，未设置时为null */
	public static String getDataSource() {
		return ALIAS.get();
	}

	public static String getDbType() {
		return DB_TYPE.get();
	}

	/**
	 * Call when the work ends, usually in a finally block, so that a reused thread does not keep
	 * the previous alias and type.
	 */
	public static void clearDataSource() {
		ALIAS.remove();
		DB_TYPE.remove();
	}
}
