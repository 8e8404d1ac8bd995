/*
 * Unchecked failure of data-object validation that carries only a message, with no cause.
 */
package com.lc.ibps.base.bo.exception;

/**
 * 数据对象校验失败
 */
public class DataObjectException extends BoBaseException {

	private static final long serialVersionUID = 5390177702617411308L;

	public DataObjectException(String message) {
		super(message);
	}
}
