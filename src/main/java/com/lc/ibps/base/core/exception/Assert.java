/*
 * Assertion helper whose notNull throws BaseException with the given state and message when the
 * object is null.
 */
package com.lc.ibps.base.core.exception;

/**
 * 断言，不满足时抛出 {@link BaseException}
 */
public class Assert {

	private Assert() {
	}

	public static void notNull(Object object, String message, int state, Object... args) {
		if (object == null) {
			throw new BaseException(state, message, args);
		}
	}
}
