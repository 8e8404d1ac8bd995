/*
 * Builds a table entity from JSON table metadata; getDataFormat returns a String here.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

/**
 * <pre>
 * 描述：业务表的构建策略
 * </pre>
 */
public interface BoTableStrategy {

	/**
	 * 由数据库表的元数据构建业务表
	 */
	BoTablePo parseFromDB(String json);

	String getDataFormat();
}
