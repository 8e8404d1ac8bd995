/*
 * Wraps a service reply as a state code, a failure cause and a typed payload. success(data) leaves
 * state at its 200 default, fail(state, cause) sets both and leaves data null, and isSuccess
 * compares state with 200 exactly.
 */
package com.lc.ibps.cloud.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：服务调用的结果（状态码、错误原因、数据）
 * </pre>
 */
public class APIResult<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SUCCESS = 200;

	/**
	 * Because of this default, a result made with the no-arg constructor counts as successful
	 * until a state is set.
	 */
	private int state = SUCCESS;
	private String cause;
	private T data;

	public APIResult() {
	}

	public static <T> APIResult<T> success(T data) {
		APIResult<T> result = new APIResult<>();
		result.setData(data);
		return result;
	}

	public static <T> APIResult<T> fail(int state, String cause) {
		APIResult<T> result = new APIResult<>();
		result.setState(state);
		result.setCause(cause);
		return result;
	}

	public boolean isSuccess() {
		return state == SUCCESS;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
