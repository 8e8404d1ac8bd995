/*
 * Converts definitions to and from text in one DataFormat: parse yields definitions plus
 * relations, and the two load overloads write definitions alone or together with relations.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;

import java.util.List;

/**
 * <pre>
 * 描述：业务对象定义的导入导出策略
 * </pre>
 */
public interface BoDefIepStrategy {

	DataFormat getDataFormat();

	/**
	 * 解析导入的文本
	 */
	BoDefImpExpVo parse(String text);

	/**
	 * 导出业务对象定义
	 */
	String load(List<BoDefPo> boDefList);

	/**
	 * 导出业务对象定义及其关系
	 */
	String load(BoDefImpExpVo vo);
}
