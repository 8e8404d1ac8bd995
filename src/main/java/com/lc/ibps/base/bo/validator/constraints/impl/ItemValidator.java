/*
 * Limits how many options a multi-select field may hold by counting comma-separated items in its
 * value against the min_mum and max_mum field options. A max of 0 means no upper limit, and a max
 * and min of 0, or both absent, turn the check off. The code set in isValid picks which bounds
 * getErrorArgs adds after the label.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.util.List;
import java.util.Map;

public class ItemValidator extends AbstractValidator {
	
	private Integer min;
	private Integer max;
	
	/**
	 * Stays "item" when isValid returns before counting; getErrorArgs then adds both min and max.
	 */
	private String code = "item";
	
	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		min = StringConverter.toInteger(getFieldOptionByKey("min_mum"));
		max = StringConverter.toInteger(getFieldOptionByKey("max_mum"));
	}

	@Override
	public boolean isValid() {
		if(max==null && min==null){
			return true;
		}
		if(BeanUtils.isEmpty(value)){
			return true;
		}
		if(BeanUtils.isNotEmpty(max) && BeanUtils.isNotEmpty(min)){
			if(max==0 && min==0){
				return true;
			}
		}
		// "a,b,c" counts 3. String.split drops trailing empty parts, so "a,b," counts 2.
		int itemCount = value.toString().split(",").length;
		//设置范围
		if(BeanUtils.isNotEmpty(max) && max!=0 && BeanUtils.isNotEmpty(min)){
			this.code = "rangeitem";
			// Inclusive range: with min 1 and max 3, four items fail with code rangeitem.
			return itemCount<min || itemCount>max ? false : true;
		}else if(BeanUtils.isNotEmpty(max) && max!=0 && BeanUtils.isEmpty(min)){
			this.code = "maxitem";
			return itemCount>max ? false : true;
		}else{
			// Reached when max is absent or 0, so only the minimum applies.
			this.code = "minitem";
			// max为0且未设置min时不限制
			return min==null || itemCount>=min;
		}
	}
	
	@Override
	public List<Object> getErrorArgs(){
		List<Object> list = super.getErrorArgs();
		if(code.equalsIgnoreCase("maxitem")){
			list.add(max);
		}else if(code.equalsIgnoreCase("minitem")){
			list.add(min);
		}else{
			list.add(min);
			list.add(max);
		}
		return list;
	}

	@Override
	public String getMessage() {
		return "请选择选项";
	}

	@Override
	public String getCode() {
		return this.code;
	}

}
