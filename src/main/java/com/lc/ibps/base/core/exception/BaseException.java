/*
 * Runtime exception that carries an int state code beside its message, optionally with a cause;
 * getState exposes the code.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的业务异常
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 4710954637411532086L;

	/**
	 * Final, so the code fixed at construction never changes.
	 */
	private final int state;

	public BaseException(int state, String message, Object... args) {
		super(message);
		this.state = state;
	}

	public BaseException(int state, String message, Throwable cause, Object... args) {
		super(message, cause);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
