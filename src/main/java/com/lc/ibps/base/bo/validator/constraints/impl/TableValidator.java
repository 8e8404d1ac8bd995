/*
 * Validates a sub-table field, either one object (one-to-one) or a JSON array of rows
 * (one-to-many), against the column configurations in the columns option. isValid first enforces
 * required. validateColumns then hands each column option and the matching cell value to
 * JacksonValidateUtils.validate, together with the shared errors collection, and stops at the
 * first flagged cell. code is never reassigned, so the message is always 必填.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.jayway.jsonpath.JsonPath;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringConverter;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 描述：表格验证（一对一，一对多）
 * </pre>
 */
public class TableValidator extends AbstractValidator {

	/**
	 * 是否必选
	 */
	private Boolean required=false;
	/**
	 * 错误码
	 */
    private String code="required";

    /**
     * 子表列数据模型
     */
    private String columns;

    /**
     * 错误提示 前缀label
     */
    private String label;

	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		required = StringConverter.toBoolean(getFieldOptionByKey("required"));
		columns = getFieldOptionByKey("columns");

		// The label comes from the top-level options, not the field options, and is later passed
		// to each column as sub_label_.
		label = getOptionByKey("label");
	}

	@Override
	public boolean isValid() {
		if(required && BeanUtils.isEmpty(value)){
			return false;
		}else if(!validateColumns()) {
			return false;
		}
		return true;
	}

	/**
	 * 子表字段验证，value为表单值（对象或数组）
	 */
	public boolean validateColumns() {
		if(BeanUtils.isEmpty(value)) {
			return true;
		}
		List<Map> columnsJson = JacksonUtil.getDTOList(columns, Map.class);
		List<Map> valuesJson = null;
		boolean isOne2One = false;
		// A value whose string form is a JSON array is read as rows; anything else is read
		// directly as one object.
		if(JacksonUtil.isJsonArray(value.toString())) {
			valuesJson = JacksonUtil.getDTOList(value.toString(), Map.class);
        }else {
        	isOne2One = true;
        }
        for (Object column : columnsJson) {
            Map<String, Object> formOption = (Map<String, Object>)column;
            String key = MapUtil.getString(formOption,"name");
            String fieldType = MapUtil.getString(formOption,"field_type");
            // A column of a layout type such as grid, tabs or card makes the whole check fail at
            // once.
            if(fieldType.equals(FieldTypeNonInput.GRID.key()) ||
                    fieldType.equals(FieldTypeNonInput.TABS.key()) ||
                    fieldType.equals(FieldTypeNonInput.STEPS.key()) ||
                    fieldType.equals(FieldTypeNonInput.COLLAPSE.key()) ||
                    fieldType.equals(FieldTypeNonInput.FIELDSET.key()) ||
                    fieldType.equals(FieldTypeNonInput.CARD.key())
            ){
                return false;
            }
            if(isOne2One) {
                // The column name is used as a JsonPath expression on the value itself.
                Object cellValue = JsonPath.parse(value).read(key);
				formOption.put("sub_label_", label);
                boolean hasError = JacksonValidateUtils.validate(formOption, cellValue, errors);
                // A true result from validate ends the check as failed, leaving later columns and
                // rows unchecked.
                if(hasError){
                    return false;
                }
            }else {
            	for (Object row : valuesJson) {
                    Object cellValue = JsonPath.parse(row).read(key);
					formOption.put("sub_label_", label);
                    boolean hasError = JacksonValidateUtils.validate(formOption, cellValue, errors);
                    if(hasError){
                        return false;
                    }
            	}
            }
        }
		return true;
	}

	@Override
	public String getMessage() {
		if(code.equals("required")) {
			return "必填";
		}
		return "";
	}

	@Override
	public String getCode() {
		return code;
	}


}
