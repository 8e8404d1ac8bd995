/*
 * Mutable bean describing one table column, filled in by metadata readers such as MySQLTableMeta
 * and read through the Column interface. Flags are Y/N strings, and the defaults make a new column
 * nullable, not a key and not indexed, with every length 0. The three change-tracking fields are
 * transient, and their getters carry @JsonIgnore, so these fields survive neither Java
 * serialization nor JSON.
 */
package com.lc.ibps.base.db.table.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：字段定义的默认实现
 * </pre>
 */
public class DefaultColumn implements Column {

	private static final long serialVersionUID = 4418512536624315806L;

	/**
	 * Database column name, as opposed to attrCode, the Java property name.
	 */
	protected String name;
	protected String attrCode;
	protected String comment;
	protected String columnType;
	/**
	 * Character length for varchar columns; 0 when not set.
	 */
	protected Integer charLen = 0;
	/**
	 * For number columns the digits before the decimal point, with decimalLen holding those after
	 * it; for int columns the display width.
	 */
	protected Integer intLen = 0;
	protected Integer decimalLen = 0;
	/**
	 * Y or N strings; isNull defaults to Y, meaning nullable.
	 */
	protected String isPk = "N";
	protected String isFk = "N";
	protected String isNull = "Y";
	protected String isIndex = "N";
	/**
	 * MySQLTableMeta stores this with quotes removed and, for numbers, trailing zeros stripped.
	 */
	protected String defaultValue;
	protected String tableName;
	protected String fkRefColumn;
	protected transient String isPkChange;
	protected transient String isIndexChange;
	/**
	 * Primitive, so false unless set.
	 */
	protected transient boolean updateNull;

	public DefaultColumn() {
	}

	/**
	 * @param fieldName 属性名
	 * @param name 字段名
	 * @param comment 字段注释
	 */
	public DefaultColumn(String fieldName, String name, String comment) {
		// Leaves the column type null and keeps the field defaults for flags and lengths.
		this.attrCode = fieldName;
		this.name = name;
		this.comment = comment;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public Integer getCharLen() {
		return charLen;
	}

	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}

	@Override
	public Integer getIntLen() {
		return intLen;
	}

	public void setIntLen(Integer intLen) {
		this.intLen = intLen;
	}

	@Override
	public Integer getDecimalLen() {
		return decimalLen;
	}

	public void setDecimalLen(Integer decimalLen) {
		this.decimalLen = decimalLen;
	}

	@Override
	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	@Override
	public String getIsFk() {
		return isFk;
	}

	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	@Override
	public String getIsNull() {
		return isNull;
	}

	@Override
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	@Override
	public String getIsIndex() {
		return isIndex;
	}

	public void setIsIndex(String isIndex) {
		this.isIndex = isIndex;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFkRefColumn() {
		return fkRefColumn;
	}

	public void setFkRefColumn(String fkRefColumn) {
		this.fkRefColumn = fkRefColumn;
	}

	@Override
	@JsonIgnore
	public String getIsPkChange() {
		return isPkChange;
	}

	@Override
	public void setIsPkChange(String isPkChange) {
		this.isPkChange = isPkChange;
	}

	@Override
	@JsonIgnore
	public String getIsIndexChange() {
		return isIndexChange;
	}

	@Override
	public void setIsIndexChange(String isIndexChange) {
		this.isIndexChange = isIndexChange;
	}

	@Override
	@JsonIgnore
	public boolean isUpdateNull() {
		return updateNull;
	}

	@Override
	public void setUpdateNull(boolean updateNull) {
		this.updateNull = updateNull;
	}
}
