/*
 * Checks a numeric field value against optional minimum and maximum BigDecimal bounds, each
 * enabled by its own is_max or is_min flag. isValid converts the value and compares it, storing in
 * code which check applied. getCode, getMessage and getErrorArgs then read code, so they reflect
 * the last isValid call.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：范围验证
 * </pre>
 */
public class RangeValidator extends AbstractValidator {

    /**
     * 最大值
     */
    private BigDecimal max;

    private BigDecimal min;

    private Boolean isMax;

    private Boolean isMin;

    private String code = "range";

	@Override
	public void initialize(Object value, Map<String, Object> option){
		super.initialize(value, option);
        max = StringConverter.toBigDecimal(getFieldOptionByKey("max"));
        isMax = StringConverter.toBoolean(getFieldOptionByKey("is_max"));

        min = StringConverter.toBigDecimal(getFieldOptionByKey("min"));
        isMin = StringConverter.toBoolean(getFieldOptionByKey("is_min"));
    }


    @Override
    public boolean isValid() {
    	if(!isMax && !isMin) {
    		return true;
    	}
    	if((max==null && min==null) || BeanUtils.isEmpty(value)){
    		return true;
    	}
		// compareTo ignores scale, so 10.0 equals 10; != 1 means at most the bound and != -1 means
		// at least the bound.
		BigDecimal val = StringConverter.toBigDecimal(value.toString());
		if(isMax && !isMin) {
    		if(BeanUtils.isNotEmpty(max)) {
    			code = "max";
    			return val.compareTo(max) != 1;
    		}else {
    			return true;
    		}
		}else if(!isMax && isMin) {
			if(BeanUtils.isNotEmpty(min)) {
				code = "min";
				return val.compareTo(min) !=-1;
			}else {
    			return true;
			}
		}else {
			// Both flags on: with min 1, max 10, value 5 passes as range. If min is missing the
			// max-only check runs, and the last branch is reached only with max missing and min
			// set.
			if(BeanUtils.isNotEmpty(max) && BeanUtils.isNotEmpty(min)) {
				code = "range";
				return val.compareTo(max) != 1 && val.compareTo(min) !=-1;
	        }else if(BeanUtils.isNotEmpty(max) && BeanUtils.isEmpty(min)) {
	        	code = "max";
	        	return val.compareTo(max) != 1;
	        }else {
	        	code = "min";
	        	return val.compareTo(min) !=-1;
	        }
		}
    }

	@Override
    public List<Object> getErrorArgs() {
        List<Object> list = super.getErrorArgs();
        if(code.equalsIgnoreCase("max")) {
            list.add(max);
        }else if(code.equalsIgnoreCase("min")){
        	list.add(min);
        }else {
        	// Bounds are appended min first, matching the {1} to {2} order of the range message.
        	list.add(min);
        	list.add(max);
        }
		return list;
	}
	@Override
	public String getMessage() {
        if(code.equalsIgnoreCase("max")) {
        	return "最大值 {1}";
        }else if(code.equalsIgnoreCase("min")){
        	return "最小值 {1} ";
        }else {
        	return "{0} 为 {1} 到 {2} 之间的数字";
        }
	}

	@Override
	public String getCode() {
		return code;
	}

}
