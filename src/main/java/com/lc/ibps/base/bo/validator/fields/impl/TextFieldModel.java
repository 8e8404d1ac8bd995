/*
 * Text field model; each getValidators call returns a new list of three validators.
 */
package com.lc.ibps.base.bo.validator.fields.impl;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.LengthValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.PatternValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.RequiredValidator;
import com.lc.ibps.base.bo.validator.fields.AbstractFieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：文本字段：必填、长度、格式校验
 * </pre>
 */
public class TextFieldModel extends AbstractFieldModel {

	@Override
	public String getType() {
		return FieldType.TEXT.key();
	}

	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		// Order is required, then length, then pattern; each is a new instance, so no state
		// carries over between calls.
		list.add(new RequiredValidator());
		list.add(new LengthValidator());
		list.add(new PatternValidator());
		return list;
	}
}
