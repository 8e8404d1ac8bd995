package com.lc.ibps.base.datasource.config;

/**
 * <pre>
 * 描述：数据源配置
 * </pre>
 */
public interface IDataSource {

	/**
	 * 数据源别名对应的数据库类型（mysql、oracle、postgres …），别名为空时取默认数据源
	 */
	String getDbType(String alias);
}
