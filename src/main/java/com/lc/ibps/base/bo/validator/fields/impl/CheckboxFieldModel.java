/*
 * Checkbox field model whose getValidators builds a fresh list on every call, so callers may
 * change it without touching later results.
 */
package com.lc.ibps.base.bo.validator.fields.impl;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.ItemValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.RequiredValidator;
import com.lc.ibps.base.bo.validator.fields.AbstractFieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：复选框字段：必填、选择个数校验
 * </pre>
 */
public class CheckboxFieldModel extends AbstractFieldModel {

	@Override
	public String getType() {
		return FieldType.CHECKBOX.key();
	}

	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		// Placed before ItemValidator, so a caller running the list in order gets the required
		// result before the item-count check.
		list.add(new RequiredValidator());
		list.add(new ItemValidator());
		return list;
	}
}
