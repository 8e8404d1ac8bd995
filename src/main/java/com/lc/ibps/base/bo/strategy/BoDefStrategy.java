/*
 * Converts a single definition to and from text in one DataFormat, builds one from database table
 * metadata given as JSON, and refreshes its attributes from a map of Table models.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.Map;

/**
 * <pre>
 * 描述：业务对象定义与文本之间的转换策略
 * </pre>
 */
public interface BoDefStrategy {

	DataFormat getDataFormat();

	/**
	 * 文本解析为业务对象定义
	 */
	BoDefPo parse(String text);

	/**
	 * 业务对象定义转为文本
	 */
	String load(BoDefPo po);

	/**
	 * 由数据库表的元数据构建业务对象定义
	 */
	BoDefPo parseFromDB(String json);

	/**
	 * 由表的元数据更新属性
	 */
	void updateFromTable(BoDefPo po, Map<String, Table> tableMap);
}
