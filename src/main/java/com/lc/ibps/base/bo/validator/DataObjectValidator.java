/*
 * Spring validator for form data objects. It rejects an empty object with a required error and
 * skips all checks when the object has no form options. Otherwise it reads the "fields" array from
 * the options JSON and hands it to a new JacksonDataObjectValidatorService built for this call,
 * which checks each configured field's value and records problems in the given Errors.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * 表单数据验证
 *
 */
@Component
public class DataObjectValidator implements Validator {

	@Override
	public boolean supports(Class<?> cls) {
		 // Subclasses of DataObjectModel are accepted as well.
		 return DataObjectModel.class.isAssignableFrom(cls);
	}

	@Override
	public void validate(Object obj, Errors errors) {
		DataObjectModel dataObject = (DataObjectModel)obj;
		if(BeanUtils.isEmpty(dataObject)){
			errors.rejectValue("dataObject", "error.required", "表单数据为空");
			return;
		}
		
		String formOptions = dataObject.getFormOptions();
		if(BeanUtils.isEmpty(formOptions)){
			return;
		}
		// When "fields" is absent the list is null and the service checks nothing.
		List<Map<String, Object>> fields = MapUtil.get(JacksonUtil.toMap(formOptions), "fields", List.class, null);
		JacksonDataObjectValidatorService service = new JacksonDataObjectValidatorService(fields);
		service.validate(dataObject, errors);
	}

}
