package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.validation.AbstractErrors;
import org.springframework.validation.DefaultMessageCodesResolver;
import org.springframework.validation.Errors;
import org.springframework.validation.FieldError;
import org.springframework.validation.MessageCodesResolver;
import org.springframework.validation.ObjectError;

public class DataObjectErrors extends AbstractErrors {
	/**
	 * 自定义ID
	 */
	private static final long serialVersionUID = -5751298570815383574L;

	/**
	 * Default object name, derived from this class name.
	 */
	private final String MODEL_KEY_PREFIX = DataObjectErrors.class.getName() + ".";
	
	private String objectName = MODEL_KEY_PREFIX;
	
	private MessageSourceAccessor messages;
	
	private MessageCodesResolver messageCodesResolver = new DefaultMessageCodesResolver();

	private final List<ObjectError> errors = new LinkedList<ObjectError>();
	
	public DataObjectErrors(MessageSourceAccessor messages){
		this.messages = messages;
	}

	@Override
	public String getObjectName() {
		return this.objectName;
	}
	
	public void addError(ObjectError error) {
		this.errors.add(error);
	}

	public String[] resolveMessageCodes(String errorCode) {
		return getMessageCodesResolver().resolveMessageCodes(errorCode, getObjectName());
	}

	public MessageCodesResolver getMessageCodesResolver() {
		return messageCodesResolver;
	}


	/**
	 * Register a global error for the entire target object.
	 * @see org.springframework.validation.Errors#reject(String, Object[], String)
	 */
	public void reject(String errorCode, Object[] errorArgs, String defaultMessage) {
		addError(new ObjectError(getObjectName(), resolveMessageCodes(errorCode), errorArgs, defaultMessage));
	}

	/**
	 * The field is ignored; the error is registered as a global error.
	 * @param field the field name (ignored)
	 * @param errorCode error code, interpretable as message key
	 * @param errorArgs error arguments, for argument binding via MessageFormat
	 * (can be {@code null})
	 * @param defaultMessage fallback default message
	 * @see org.springframework.validation.Errors#rejectValue(String, String, Object[], String)
	 */
	@Override
	public void rejectValue(String field, String errorCode,
							Object[] errorArgs, String defaultMessage) {
		reject(errorCode, errorArgs, defaultMessage);
	}


	/**
	 * Append all errors of the given {@code Errors} instance to this instance.
	 * Both instances must have the same object name.
	 */
	@Override
	public void addAllErrors(Errors errors) {
		if (!errors.getObjectName().equals(getObjectName())) {
			throw new IllegalArgumentException("Errors object needs to have same object name");
		}
		this.errors.addAll(errors.getAllErrors());
	}


	@Override
	public List<ObjectError> getGlobalErrors() {
		List<ObjectError> result = new LinkedList<ObjectError>();
		for (ObjectError objectError : this.errors) {
			if (!(objectError instanceof FieldError)) {
				result.add(objectError);
			}
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public List<FieldError> getFieldErrors() {
		List<FieldError> result = new LinkedList<FieldError>();
		for (ObjectError objectError : this.errors) {
			if (objectError instanceof FieldError) {
				result.add((FieldError) objectError);
			}
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public Object getFieldValue(String field) {
		return null;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder("表单验证出错");
		sb.append(": ").append(getErrorCount()).append(" 处错误</br>");
		List<ObjectError> allErrors = getAllErrors();
		for (ObjectError error : allErrors) {
			String msg = "";
			if(BeanUtils.isNotEmpty(messages)){
				msg = messages.getMessage(error.getCode(), error.getArguments(), error.getDefaultMessage());
			}else{
				msg = StringFormater.formatStr(error.getDefaultMessage(), error.getArguments());
			}
			sb.append(msg).append("</br>");
		}
		return sb.toString();
	}

}
