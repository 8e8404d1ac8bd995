/*
 * Holds the columns whose combined entity property values must be unique; UniquePropertyValidator
 * reads them for matching and for its message.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.table.model.Column;

import java.io.Serializable;

/**
 * <pre>
 * 描述：唯一属性校验定义：组合值须唯一的列（列的 attrCode 为实体属性名，comment 为提示名）
 * </pre>
 */
public class UniquePropertyValidation implements Serializable {

	private static final long serialVersionUID = -2401858737372569114L;

	private final Column[] columns;

	public UniquePropertyValidation(Class<?> domainClass, Column... columns) {
		this.columns = columns;
	}

	public Column[] getColumns() {
		return columns;
	}
}
