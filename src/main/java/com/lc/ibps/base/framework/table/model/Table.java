/*
 * Describes a physical table by name, comment and columns in definition order, as read by
 * createTable.
 */
package com.lc.ibps.base.framework.table.model;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：物理表定义
 * </pre>
 */
public interface Table extends Serializable {

	String getName();

	String getComment();

	/** 按定义顺序的全部字段 */
	List<Column> getColumnList();

	/** 主键字段 */
	List<Column> getPrimayKey();
}
