package com.lc.ibps.base.bo.handler;

import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

import java.util.List;
import java.util.Map;

/**
 *  用于处理实体表中的数据的相关操作
 */
public interface PhysicalTableDataHandler {

	void setMybatisNamedParamter();
	void removeMybatisNamedParamter();

	/**
	 * 根据tableModel生成表的基础查询SQL，包含查询字段，已排除了不存在的字段，表关联条件未处理
	 * @param boTable
	 * @param bizId
	 */
	SqlMapVo genSqlMap(BoTablePo boTable, String bizId);

	/**
	 * 根据tableModel生成表的基础查询SQL，包含查询字段，已排除了不存在的字段，表关联条件未处理
	 * @param boTable
	 * @param bizId
	 * @param isMaster
	 */
	SqlMapVo genSqlMap(BoTablePo boTable, String bizId, boolean isMaster);

	SqlMapVo genCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster);

	/**
	 * 根据tableModel生成表的基础查询SQL，包含查询字段，已排除了不存在的字段，表关联条件未处理
	 * @param boTable
	 * @param instDataMap
	 * @param saveMode
	 * @param extAttr extParams参数可能需要用到的信息，如果没有，传null
	 */
	List<SqlMapVo> genSqlMap(BoTablePo boTable, Map<String, Object> instDataMap, String saveMode, Map<String, Object> extAttr);
}
