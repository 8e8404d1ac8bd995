/*
 * DDL contract for physical tables, implemented for MySQL by MySQLTableOperator; each method
 * passes database failures on as SQLException.
 */
package com.lc.ibps.base.framework.table;

import java.sql.SQLException;
import java.util.List;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * <pre>
 * 描述：在当前数据源上执行表结构操作（DDL）
 * </pre>
 */
public interface ITableOperator {

	/**
	 * 创建表（主键、非空、默认值、表和字段注释、索引）
	 */
	void createTable(Table table) throws SQLException;

	/**
	 * A null comment is written as an empty comment by the MySQL implementation.
	 */
	void updateTableComment(String tableName, String comment) throws SQLException;

	/**
	 * 批量增加字段
	 */
	void addColumnBatch(String tableName, List<Column> columns) throws SQLException;

	/**
	 * 批量修改字段
	 *
	 * @param columnNames 原字段名，与 columns 一一对应
	 * @param columns 新的字段定义
	 */
	void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException;

	void dropTable(String tableName) throws SQLException;
}
