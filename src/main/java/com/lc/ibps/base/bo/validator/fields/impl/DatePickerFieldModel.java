/*
 * Date field model whose getValidators returns a new list each call, RequiredValidator first and
 * DateValidator second.
 */
package com.lc.ibps.base.bo.validator.fields.impl;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.DateValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.RequiredValidator;
import com.lc.ibps.base.bo.validator.fields.AbstractFieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：日期字段：必填、日期格式和范围校验
 * </pre>
 */
public class DatePickerFieldModel extends AbstractFieldModel {

	@Override
	public String getType() {
		return FieldType.DATE_PICKER.key();
	}

	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		// New instances each time, so no validator state is shared between fields or between
		// calls.
		list.add(new RequiredValidator());
		list.add(new DateValidator());
		return list;
	}
}
