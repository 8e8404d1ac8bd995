/*
 * Number field model; each getValidators call returns four new validators in a fixed order.
 */
package com.lc.ibps.base.bo.validator.fields.impl;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.DigitsValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.IntegerValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.RangeValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.RequiredValidator;
import com.lc.ibps.base.bo.validator.fields.AbstractFieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：数字字段：必填、整数、小数位、范围校验
 * </pre>
 */
public class NumberFieldModel extends AbstractFieldModel {

	@Override
	public String getType() {
		return FieldType.NUMBER.key();
	}

	@Override
	public List<IValidator> getValidators() {
		// A fresh list per call, so callers may reorder or extend it without affecting other
		// calls.
		List<IValidator> list = new ArrayList<IValidator>();
		// The order is required, integer, digits, range; a caller running the list in order sees
		// the required result before any number check.
		list.add(new RequiredValidator());
		list.add(new IntegerValidator());
		list.add(new DigitsValidator());
		list.add(new RangeValidator());
		return list;
	}
}
