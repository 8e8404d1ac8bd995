/*
 * Checks the character length of a field value against optional minimum and maximum bounds from
 * the field options. isValid records in code which check ran, and getCode, getMessage and
 * getErrorArgs read code, so isValid must run first for the message to match.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：字段长度校验
 * </pre>
 */
public class LengthValidator extends AbstractValidator {

    /**
     * 最大长度
     */
    private Integer max;

    /**
     * 最小长度
     */
    private Integer min;

    private String code = "rangelength";


	@Override
	public void initialize(Object value, Map<String, Object> option){
		super.initialize(value, option);

		// A bound is active only when its flag option is exactly the string true; otherwise it is
		// reset to null so a bound from an earlier initialize does not stay.
		if("true".equals(getFieldOptionByKey("is_max_length"))) {
			max = StringConverter.toInteger(getFieldOptionByKey("max_length"));
		}else {
			max = null;
		}

		if("true".equals(getFieldOptionByKey("is_min_length"))) {
			min = StringConverter.toInteger(getFieldOptionByKey("min_length"));
		}else {
			min = null;
		}

        validateParameters();
    }


    /**
     * Validates the configured length bounds when both are set.
     *
     * @throws IllegalArgumentException if parameters are invalid.
     */
    private void validateParameters() {
    	// Bounds are cross-checked only when both are set; a single negative bound passes here
    	// unchecked.
    	if(max == null || min==null) {
    		return;
    	}
        if (min < 0) {
            throw new IllegalArgumentException("The min parameter cannot be negative.");
        }
        if (max < 0) {
            throw new IllegalArgumentException("The max parameter cannot be negative.");
        }
        if (max < min) {
            throw new IllegalArgumentException("The length cannot be negative.");
        }
    }

    @Override
    public boolean isValid() {
    	// Empty values and configs with no bounds always pass. Example: min 2, max 5, value abc
    	// has length 3 and passes with code rangelength; with only max 5, abcdef has length 6 and
    	// fails with code maxlength.
    	if((max==null && min==null) || BeanUtils.isEmpty(value)){
    		return true;
    	}
        int valueLength = value.toString().length();
        if(BeanUtils.isNotEmpty(max) && BeanUtils.isNotEmpty(min)) {
        	code="rangelength";
            return valueLength >= min && valueLength <= max;
        }else if(BeanUtils.isNotEmpty(max) && BeanUtils.isEmpty(min)) {
        	code="maxlength";
        	return valueLength <= max;
        }else {
        	code="minlength";
        	return valueLength >= min;
        }
    }

	@Override
    public List<Object> getErrorArgs() {
        // Bounds are appended after the base arguments, min before max, to fill the {1} and {2}
        // placeholders of getMessage.
        List<Object> list = super.getErrorArgs();
        if(code.equalsIgnoreCase("maxlength")) {
            list.add(max);
        }else if(code.equalsIgnoreCase("minlength")){
        	list.add(min);
        }else {
        	list.add(min);
        	list.add(max);
        }
		return list;
	}
	@Override
	public String getMessage() {
        if(code.equalsIgnoreCase("maxlength")) {
            return "最多 {1} 个字符";
        }else if(code.equalsIgnoreCase("minlength")){
        	return "最少 {1} 个字符";
        }else {
        	return "长度在 {1} 到 {2} 字符范围内";
        }
	}

	@Override
	public String getCode() {
		return code;
	}

}
