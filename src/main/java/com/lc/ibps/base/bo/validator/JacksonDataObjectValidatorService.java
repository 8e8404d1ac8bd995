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
	
	private Map<String, Map<String, Object>> map = new HashMap<String, Map<String, Object>>();
	
	public JacksonDataObjectValidatorService(List<Map<String, Object>> formOptions) {
		initValidatorSetting(formOptions);
	}
	
	private void initValidatorSetting(List<Map<String, Object>> options){
		if(BeanUtils.isEmpty(options)){
			return ;
		}
		for(Object obj : options){
			Map<String, Object> validator = (Map<String, Object>)obj;
			String name = MapUtil.getString(validator, "name");
			map.put(name, validator);
		}
	}

	public void validate(DataObjectModel dataObject, Errors errors) {
		for(Map.Entry<String, Map<String, Object>> entry : map.entrySet()){
			String key = entry.getKey();
			Map<String, Object> fieldOption = entry.getValue();
			Object value = dataObject.get(key);
			JacksonValidateUtils.validate(fieldOption, value, errors);
		}
	}
}
