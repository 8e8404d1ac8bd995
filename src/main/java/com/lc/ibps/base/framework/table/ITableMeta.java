package com.lc.ibps.base.framework.table;

import java.util.List;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：读取当前数据源的表元数据
 * </pre>
 */
public interface ITableMeta {

	/**
	 * 当前库中是否存在该表（忽略大小写）
	 */
	boolean isTableExist(String tableName);

	/**
	 * 读取表的字段，无字段时返回空列表
	 */
	List<Column> getColumnsByTableName(String tableName);
}
