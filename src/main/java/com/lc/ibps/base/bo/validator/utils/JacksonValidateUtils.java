/*
 * Validates one form field's submitted value against the rules of its field model and records the
 * first failure in a Spring Errors object. It also runs optional Groovy hook scripts before and
 * after business-key uniqueness checks. validate looks up the model through FieldUtils, then gives
 * each validator the shared Errors, the value and the field options before asking whether it is
 * valid. Both hooks read the same nested path in the form JSON and differ only in the script key.
 */
package com.lc.ibps.base.bo.validator.utils;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.fields.IFieldModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

/**
 * 
 * <pre> 
 * 描述：自动验证表单的工具类
 * </pre>
 */
public class JacksonValidateUtils {

	/**
	 * 校验字段值，校验失败时将错误写入errors
	 * 
	 * @param fieldOptions	字段的配置信息，主要是json模型中取得的信息
	 * @param data  字段对应的值
	 * @param errors 错误信息
	 * @return 校验失败返回true，否则返回false
	 */
	public static boolean validate(Map<String, Object> fieldOptions, Object data, Errors errors) {
		//字段类型
		String fieldType = MapUtil.getString(fieldOptions, "field_type");
		
		//字段的配置，用于获取权限，是否可见，是否只读等信息
		String fieldConfigStr = JacksonUtil.toJsonString(MapUtil.get(fieldOptions, "field_options"));
		
		// Stays null when the field options serialise to an empty string.
		Map<String, Object> fieldConfig = null;
		if(StringUtil.isNotEmpty(fieldConfigStr)){
			fieldConfig = JacksonUtil.toMap(fieldConfigStr);
		}
		
		//隐藏权限
		boolean hideRights = MapUtil.getBoolean(fieldConfig, "hide_rights", false);
		//只读权限
		boolean readRights = MapUtil.getBoolean(fieldConfig, "read_rights", false);
		
		//字段名
		String fieldName = MapUtil.getString(fieldOptions, "name");
		//字段显示，默认值为false
		boolean visible = MapUtil.getBoolean(fieldOptions, "visible", false);
		
		
		// Validation only runs for visible, writable, non-hidden fields that are not tab
		// containers; a field whose options lack visible counts as invisible, so it is skipped and
		// the method returns false.
		if(!fieldType.equals(FieldType.HIDDEN.key())
				&& !fieldType.equals(FieldTypeNonInput.TABS.key())
				&& visible
				&& !hideRights
				&& !readRights
				){
			//验证规则
			IFieldModel fieldModel = FieldUtils.getFieldModel(fieldType);
			
			/**
			 * 有些字段类型不支持进行验证，则validators为null
			 */
			List<IValidator> validators = fieldModel.getValidators();
			// Types whose model supplies no validators count as passing.
			if (BeanUtils.isEmpty(validators)) {
				return false;
			}
			
			// Validators run in list order and the loop stops at the first failure, so a field
			// gets at most one error.
			for(IValidator validator :validators){
				validator.setErrors(errors);
				validator.initialize(data, fieldOptions);
				boolean isValid = validator.isValid();
				if(!isValid){
					
					// For a validator code c the error code becomes errors.c; the default message
					// puts {0} before the validator's message, and arguments are passed only when
					// the validator has some.
					errors.rejectValue(fieldName,
							StringUtil.build("errors.",
									validator.getCode()),
							BeanUtils.isNotEmpty(validator.getErrorArgs()) ? validator
									.getErrorArgs().toArray() : null,
							StringUtil.build("{0} ",
									validator.getMessage()));
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	
	/**
	 * 业务主键验证前钩子
	 * @param formOptions
	 * @param data
	 */
	public static void uniqueBefore(String formOptions,String data){
		Map<String, Object> frm = JacksonUtil.toMapRecursion(formOptions);
		Map frmAttrs = (Map)frm.get("attrs");
		if(BeanUtils.isEmpty(frmAttrs)){
			return;
		}
		Map uniqueValidationScript=(Map)frmAttrs.get("uniqueValidationScript");
		if(BeanUtils.isEmpty(uniqueValidationScript)){
			return;
		}
		// A missing or empty validationBefore entry, like a missing attrs or
		// uniqueValidationScript map, ends the hook without doing anything.
		String validationBefore = uniqueValidationScript.containsKey("validationBefore")?(String)uniqueValidationScript.get("validationBefore"):null;
		if(BeanUtils.isEmpty(validationBefore)){
			return;
		}
		GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
		Map<String, Object> vars = new HashMap<String,Object>();
		vars.put("data", data);
		// The script sees the raw data string under the variable name data.
		groovyScriptEngine.execute(validationBefore, vars);
	}
	/**
	 * 业务主键验证后钩子
	 * @param formOptions
	 * @param data
	 */
	public static void uniqueAfter(String formOptions,String data){
		Map<String, Object> frm = JacksonUtil.toMapRecursion(formOptions);
		Map frmAttrs = (Map)frm.get("attrs");
		if(BeanUtils.isEmpty(frmAttrs)){
			return;
		}
		Map uniqueValidationScript=(Map)frmAttrs.get("uniqueValidationScript");
		if(BeanUtils.isEmpty(uniqueValidationScript)){
			return;
		}
		// Mirrors the before hook, reading validationAfter instead.
		String validationAfter = uniqueValidationScript.containsKey("validationAfter")?(String)uniqueValidationScript.get("validationAfter"):null;
		if(BeanUtils.isEmpty(validationAfter)){
			return;
		}
		GroovyScriptEngine groovyScriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
		Map<String, Object> vars = new HashMap<String,Object>();
		vars.put("data", data);
		groovyScriptEngine.execute(validationAfter, vars);
	}
}
