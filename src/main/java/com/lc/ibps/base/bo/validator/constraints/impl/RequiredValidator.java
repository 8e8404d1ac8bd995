/*
 * Fails a field only when its required option converts to true and the value is empty by
 * BeanUtils.isNotEmpty; the error code is always required.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.util.Map;

/**
 * <pre>
 * 描述：必填校验
 * </pre>
 */
public class RequiredValidator extends AbstractValidator {

	private Boolean required=false;


	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		required = StringConverter.toBoolean(getFieldOptionByKey("required"));
	}

	@Override
    public boolean isValid() {
		// A null required flag counts as not required, so such fields always pass.
		if(required==null || !required){
			return true;
		}
		return BeanUtils.isNotEmpty(value);
    }


	@Override
	public String getMessage() {
		return "必填";
	}


	@Override
	public String getCode() {
		return "required";
	}

}
