/*
 * Base for field constraint validators. initialize stores the value and the field's option map.
 * Each option lookup serializes that map to JSON and reads it with JsonPath, so nested settings
 * are reached by dotted paths such as "field_options.datefmt". The default error arguments hold
 * just the field label.
 */
package com.lc.ibps.base.bo.validator.constraints;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

public abstract class AbstractValidator implements IValidator {
	
	protected Object value;
	
	protected Map<String, Object> optionMap;
	
	protected Errors errors;
	
	@Override
	public void initialize(Object value, Map<String, Object> option) {
		this.value = value;
		this.optionMap = option;
	}
	
	@Override
	public List<Object> getErrorArgs(){
		List<Object> list = new ArrayList<Object>();
		list.add(getLabel());
		return list;
	}
	
	/**
	 * 得到当前对象名称
	 * @return
	 */
	private String getLabel(){
		String subLabel = getOptionByKey("sub_label_");
		String label = getOptionByKey("label");
		if(StringUtil.isNotEmpty(subLabel)){
			// With sub_label_ "Order" and label "Amount" the label becomes "Order-Amount".
			return StringUtil.build(subLabel, "-", label);
		}
		return label;
	}
	
	private ReadContext getOptionReadContext(){
		// The map is serialized and parsed again on every lookup.
		return JsonPath.parse(JacksonUtil.toJsonString(optionMap));
	}
	
	public String getOptionByKey(String key){
		try{
			return getOptionReadContext().read(key).toString();
		}catch(Exception e){
			return null;
		}
		
	}
	
	public String getFieldOptionByKey(String key){
		return getOptionByKey(StringUtil.build("field_options.", key));
	}
	
	@Override
	public void setErrors(Errors errors) {
		this.errors = errors;
	}

}
