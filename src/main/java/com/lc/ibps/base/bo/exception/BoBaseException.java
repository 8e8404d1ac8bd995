/*
 * Unchecked root of the module's exceptions, so callers need no throws clause and Spring rolls
 * back transactions on it by default.
 */
package com.lc.ibps.base.bo.exception;

/**
 * 业务对象异常基类
 */
public class BoBaseException extends RuntimeException {

	private static final long serialVersionUID = 2815604411270658722L;

	public BoBaseException() {
		super();
	}

	public BoBaseException(String message) {
		super(message);
	}

	public BoBaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BoBaseException(Throwable cause) {
		super(cause);
	}
}
