package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;

import java.util.List;

/**
 * <pre>
 * 描述：表单字段模型，给出字段类型需要的校验器
 * </pre>
 */
public interface IFieldModel {

	/**
	 * 字段类型
	 */
	String getType();

	/**
	 * 字段的校验器（每次新建，按顺序执行）；不需要校验时为空
	 */
	List<IValidator> getValidators();

	/**
	 * 设置字段配置（JSON）
	 */
	void setOption(String options);
}
