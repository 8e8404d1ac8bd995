/*
 * Requires an integer value when the field's integer option is true, testing the value's text with
 * RegExpValidatorUtils.isInteger. Empty values and fields without the flag pass, and the error
 * code is always "integer".
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.bo.validator.utils.RegExpValidatorUtils;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.util.Map;

public class IntegerValidator extends AbstractValidator {

	private Boolean isInteger = false;

	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		// The flag is read once here, so isValid depends on initialize being called first.
		isInteger = StringConverter.toBoolean(getFieldOptionByKey("integer"));
	}

	@Override
	public boolean isValid() {
		if(isInteger){
			if(!BeanUtils.isEmpty(value)){
				return RegExpValidatorUtils.isInteger(value.toString());
			}
		}
		return true;
	}

	@Override
	public String getMessage() {
		return "必须填写整数";
	}

	@Override
	public String getCode() {
		return "integer";
	}
}
