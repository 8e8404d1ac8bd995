/*
 * Decides from a form data object whether form-level validation and data-conflict checking apply.
 * isOpenFormValidate returns false for an empty object, a set skip flag or empty form options.
 * Otherwise it parses the options JSON and turns validation on when "attrs" is missing or empty,
 * or when attrs.validated is "Y" or "true" in any case.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.strategy.FormDataExecutorStrategyFactory;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

import java.util.Map;

public class FormValidateUtil {

	/**
	 * 是否是开启数据冲突检测
	 * 
	 * @param formOptions 表单options属性
	 * @return
	 */
	public static boolean isOpenConflict(String formOptions) {
		return FormDataExecutorStrategyFactory.get().isOpenConflict(formOptions);
	}

	/**
	 * 是否是开启表单校验
	 * 
	 * @param dataObject 表单数据对象
	 * @return
	 */
	public static boolean isOpenFormValidate(DataObjectModel dataObject) {
		if(BeanUtils.isEmpty(dataObject)){
			return false;
		}
		//跳过表单校验的
		if(dataObject.getSkipFormValidation()){
			return false;
		}
		String formOptions = dataObject.getFormOptions();
		if(JacksonUtil.isEmpty(formOptions)){
			return false;
		}

    	Map<String, Object> jsonObject = JacksonUtil.toMap(formOptions);
    	// With options {"fields":[]} there is no attrs, so the result is true; with
    	// {"attrs":{"validated":"N"}} it is false.
    	Map<String, Object> attrs = MapUtil.get(jsonObject, "attrs", Map.class, null);
    	if(JacksonUtil.isEmpty(attrs)){
    		return true;
    	}
    	
    	String validated = MapUtil.getString(attrs, "validated");
		if("Y".equalsIgnoreCase(validated) || "true".equalsIgnoreCase(validated)){
			return true;
		}
		return false;
	}
}
