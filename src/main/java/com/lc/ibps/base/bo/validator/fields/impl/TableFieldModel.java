/*
 * Table field model whose validator list holds only TableValidator, rebuilt on each call.
 */
package com.lc.ibps.base.bo.validator.fields.impl;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.TableValidator;
import com.lc.ibps.base.bo.validator.fields.AbstractFieldModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：子表字段：子表必填及列校验
 * </pre>
 */
public class TableFieldModel extends AbstractFieldModel {

	@Override
	public String getType() {
		return FieldType.TABLE.key();
	}

	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		// No RequiredValidator is added here, unlike the other field models shown.
		list.add(new TableValidator());
		return list;
	}
}
