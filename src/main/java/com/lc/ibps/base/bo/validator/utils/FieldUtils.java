/*
 * Maps a field type key to the field model that supplies that field's validators, creating a new
 * model instance on every call. A key that resolves to no type, and a known type without a
 * dedicated model, both fall back to the default model.
 */
package com.lc.ibps.base.bo.validator.utils;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.fields.IFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.BigTableFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.CheckboxFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.DatePickerFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.DefaultFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.NumberFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.TableFieldModel;
import com.lc.ibps.base.bo.validator.fields.impl.TextFieldModel;
import com.lc.ibps.base.core.util.BeanUtils;

public class FieldUtils {


	/**
	 * 获取表具Model
	 * @param type
	 * @return
	 */
	public static IFieldModel getFieldModel(String type) {
		FieldType fieldType = FieldType.fromKey(type);
		// When the key resolves to no type, the default model is returned before the switch is
		// reached.
		if (BeanUtils.isEmpty(fieldType)) {
			return new DefaultFieldModel();
		}
		
		IFieldModel fieldModel = null;
		switch (fieldType) {
			// Single-line and multi-line text share the text model.
			case TEXT:
			case TEXTAREA:
				//字符串
				fieldModel = new TextFieldModel();
				break;
			case NUMBER:
				//数字
				fieldModel = new NumberFieldModel();
				break;
			case DATE_PICKER:
				//日期
				fieldModel = new DatePickerFieldModel();
				break;
			case CHECKBOX:
				fieldModel = new CheckboxFieldModel();
				break;
			case TABLE: //普通子表
				fieldModel = new TableFieldModel();
				break;
			case BIG_TABLE: //普通子表
				fieldModel = new BigTableFieldModel();
				break;
			// Every other known type gets the default model.
			default:
				fieldModel = new DefaultFieldModel();
		}
		return fieldModel;
	}
}
