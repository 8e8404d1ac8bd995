/*
 * Checks a numeric field's value, using the integer and decimal field options. A set decimal limit
 * takes precedence and turns the integer check off. isValid rejects values
 * StringValidator.isRoundNumber refuses with code number, then counts decimal places after
 * stripping trailing zeros and applies the integer or decimal rule.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringValidator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class DigitsValidator extends AbstractValidator {
	
	//是否是整数
	private boolean isInteger = false;
	//小数位最大
	private Integer maxFractionLength;
	
	private String code;

	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		setParameters();
	}

	private void setParameters() {
		isInteger = StringConverter.toBoolean(getFieldOptionByKey("integer"));
		// With integer true and decimal 2, only the two-decimal limit is checked.
		maxFractionLength = StringConverter.toInteger(getFieldOptionByKey("decimal"));
		if(maxFractionLength!=null){
			isInteger = false;
		}else if(isInteger){
			isInteger = true;
		}
	}

	@Override
	public boolean isValid() {
		if(BeanUtils.isEmpty(value)){
			return true;
		}
		if (!StringValidator.isRoundNumber(value.toString())) {
			code = "number";
			return false;
		}
		//小数点后的精度
		BigDecimal bigNum;
		if (value instanceof BigDecimal) {
			bigNum = new BigDecimal(value.toString()).stripTrailingZeros();
		} else {
			bigNum = new BigDecimal(value.toString()).stripTrailingZeros();
		}

		// stripTrailingZeros makes "1.50" count as one decimal; "100" becomes 1E+2 with scale -2,
		// which is clamped to 0.
		int fractionPartLength = bigNum.scale() < 0 ? 0 : bigNum.scale();
		if (isInteger) {
			this.code = "integer";
			return fractionPartLength <= 0;
		}
		// A decimal limit of 0 or less imposes no limit, and the value passes.
		if (maxFractionLength != null && maxFractionLength > 0) {
			this.code = "digits";
			return maxFractionLength >= fractionPartLength;
		}
		return true;
	}
	
	@Override
	public List<Object> getErrorArgs() {
		List<Object> list = super.getErrorArgs();
		list.add(maxFractionLength);
		return list;
	}

	@Override
	public String getMessage() {
		if(this.isInteger){
			return "必须填写整数";
		}else{
			// {1} refers to the second error argument, the decimal limit that follows the label.
			return "小数位不能超过{1}位";
		}
	}

	@Override
	public String getCode() {
		return this.code;
	}

}
