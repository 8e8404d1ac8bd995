/*
 * Exception subclass of BoBaseException whose four constructors hand the message and cause
 * straight to the parent, so it adds no state of its own.
 */
package com.lc.ibps.base.bo.exception;

/**
 * 没有找到对应的策略
 */
public class NoMatchStrategyFoundException extends BoBaseException {

	private static final long serialVersionUID = -84022611941043472L;

	public NoMatchStrategyFoundException() {
		super();
	}

	public NoMatchStrategyFoundException(String message) {
		super(message);
	}

	public NoMatchStrategyFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoMatchStrategyFoundException(Throwable cause) {
		super(cause);
	}
}
