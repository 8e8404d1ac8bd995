/*
 * Holds a field's configuration, parsed from a JSON string by setOption into the option map for
 * subclasses.
 */
package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.Map;

/**
 * <pre>
 * 描述：Table表的字段对象
 * </pre>
 */
public abstract class AbstractFieldModel implements IFieldModel{

	/**
	 * 表单字段配置
	 */
	protected Map<String, Object> option;

	@Override
	public void setOption(String options) {
		option = JacksonUtil.toMap(options);
	}
}
