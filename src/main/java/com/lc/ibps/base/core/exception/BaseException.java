package com.lc.ibps.base.core.exception;

/**
 * 带状态码的业务异常，args 为格式化消息所用的参数
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 4710954637411532086L;

	private final int state;
	private final Object[] args;

	public BaseException(int state, String message, Object... args) {
		super(message);
		this.state = state;
		this.args = args;
	}

	public BaseException(int state, String message, Throwable cause, Object... args) {
		super(message, cause);
		this.state = state;
		this.args = args;
	}

	public int getState() {
		return state;
	}

	public Object[] getArgs() {
		return args;
	}
}
