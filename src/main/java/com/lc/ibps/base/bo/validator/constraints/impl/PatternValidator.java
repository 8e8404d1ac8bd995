/*
 * Matches a field value against a regular expression chosen in initialize. A predefined
 * FieldDataFormat named by data_format supplies the code, label and expression, while an unknown
 * key falls back to the custom expression in data_format_value under code regex. Without
 * data_format no pattern is compiled and every value passes.
 */
package com.lc.ibps.base.bo.validator.constraints.impl;

import com.lc.ibps.api.bo.constants.FieldDataFormat;
import com.lc.ibps.base.bo.validator.constraints.AbstractValidator;
import com.lc.ibps.base.core.util.BeanUtils;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <pre>
 * 描述：正则验证
 * </pre>
 */
public class PatternValidator extends AbstractValidator {
    private Pattern pattern;

    private String code="regex";

	private String msg="";

    private int flags=0;

	@Override
	public void initialize(Object value, Map<String, Object> option) {
		super.initialize(value, option);
		String dataFormat = getFieldOptionByKey("data_format");
		msg = getFieldOptionByKey("data_format_msg");
    	if(BeanUtils.isNotEmpty(dataFormat)) {
    		String dataFormatValue = getFieldOptionByKey("data_format_value");

			FieldDataFormat format = FieldDataFormat.fromKey(dataFormat);
	        try {
				if(format!=null) {
					code = format.key();
					msg = format.label();
					// flags is 0, so the expression compiles with no flags.
					pattern = Pattern.compile(format.reg(), flags);
				}else {
					code = "regex";	//自定义正则
					if(BeanUtils.isNotEmpty(dataFormatValue)) {
						pattern = Pattern.compile(dataFormatValue, flags);
					}
				}
	        } catch (PatternSyntaxException e) {
	            throw new IllegalArgumentException("Invalid regular expression.", e);
	        }


    	}
	}


	@Override
    public boolean isValid() {
        if (pattern == null || BeanUtils.isEmpty(value)) {
        	return true;
        }
        // matches requires the whole string to match, not just a part of it.
        Matcher m = pattern.matcher(value.toString());
        return m.matches();
    }

    @Override
    public List<Object> getErrorArgs() {
        List<Object> list = super.getErrorArgs();
        // msg fills the {1} placeholder; it is the format label, or the data_format_msg option for
        // a custom expression.
        list.add(msg);
        return list;
    }

	@Override
	public String getMessage() {
		return "请输入正确{1} ";
	}

	@Override
	public String getCode() {
		return code;
	}

}
