/*
 * Indexes field option maps by their "name" entry, then checks each indexed field. It reads that
 * field's value from the data object and passes option, value and Errors to
 * JacksonValidateUtils.validate. The index is filled only in the constructor, so validate covers
 * exactly the options given at construction.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.MapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

public class JacksonDataObjectValidatorService {
	
	/**
	 * A HashMap, so fields are checked in no fixed order rather than in the order of the options
	 * list.
	 */
	private Map<String, Map<String, Object>> fieldOptionMap = new HashMap<String, Map<String, Object>>();
	
	public JacksonDataObjectValidatorService(List<Map<String, Object>> formOptions) {
		initValidatorSetting(formOptions);
	}
	
	private void initValidatorSetting(List<Map<String, Object>> options){
		if(BeanUtils.isEmpty(options)){
			return ;
		}
		for(Map<String, Object> fieldOption : options){
			String name = MapUtil.getString(fieldOption, "name");
			// With duplicate names the later option replaces the earlier one, so that field is
			// checked once, with the last option.
			fieldOptionMap.put(name, fieldOption);
		}
	}

	public void validate(DataObjectModel dataObject, Errors errors) {
		for(Map.Entry<String, Map<String, Object>> entry : fieldOptionMap.entrySet()){
			String key = entry.getKey();
			Map<String, Object> fieldOption = entry.getValue();
			Object value = dataObject.get(key);
			JacksonValidateUtils.validate(fieldOption, value, errors);
		}
	}
}
