/*
 * Fallback field model; getValidators returns a fresh single-entry list on each call.
 */
package com.lc.ibps.base.bo.validator.fields.impl;

import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.RequiredValidator;
import com.lc.ibps.base.bo.validator.fields.AbstractFieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：其他类型字段：只做必填校验
 * </pre>
 */
public class DefaultFieldModel extends AbstractFieldModel {

	@Override
	public String getType() {
		// Returns null, so this model carries no FieldType key of its own, unlike the typed
		// models.
		return null;
	}

	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		list.add(new RequiredValidator());
		return list;
	}
}
