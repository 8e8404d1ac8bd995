/*
 * Contract for one field constraint: initialize it with value and options, call isValid, then read
 * code, message and error arguments.
 */
package com.lc.ibps.base.bo.validator.constraints;

import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

public interface IValidator {
	
	void initialize(Object value, Map<String, Object> option);

	boolean isValid();
	
	String getMessage();

	String getCode();
	
	List<Object> getErrorArgs();
	
	void setErrors(Errors errors);

}
