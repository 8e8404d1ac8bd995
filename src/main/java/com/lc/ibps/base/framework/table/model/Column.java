/*
 * Describes one physical column for DDL generation and unique-property checks; the change flags
 * drive the ALTER decisions in updateColumnBatch.
 */
package com.lc.ibps.base.framework.table.model;

import java.io.Serializable;

/**
 * <pre>
 * 描述：物理表字段定义
 * 类型 columnType 为 varchar、number、int、date、clob；标识取值 Y/N。
 * </pre>
 */
public interface Column extends Serializable {

	String getName();

	String getAttrCode();

	String getComment();

	void setComment(String comment);

	String getColumnType();

	Integer getCharLen();

	Integer getIntLen();

	Integer getDecimalLen();

	String getIsPk();

	String getIsFk();

	/**
	 * In MySQLTableOperator, N gives NOT NULL and any other value gives NULL.
	 */
	String getIsNull();

	void setIsNull(String isNull);

	String getIsIndex();

	/**
	 * A blank value means no DEFAULT clause.
	 */
	String getDefaultValue();

	/** 主键是否改变（仅用于修改表结构） */
	String getIsPkChange();

	void setIsPkChange(String isPkChange);

	/** 索引是否改变（仅用于修改表结构） */
	String getIsIndexChange();

	void setIsIndexChange(String isIndexChange);

	/** 是否修改为空/不为空（仅用于修改表结构） */
	boolean isUpdateNull();

	void setUpdateNull(boolean updateNull);
}
