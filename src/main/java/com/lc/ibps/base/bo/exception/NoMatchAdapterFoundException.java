/*
 * Thrown when no data model or adapter matches the requested data format, for example xml.
 */
package com.lc.ibps.base.bo.exception;

/**
 * 没有找到对应的适配器
 */
public class NoMatchAdapterFoundException extends BoBaseException {

	private static final long serialVersionUID = -6627433096418209913L;

	public NoMatchAdapterFoundException(String message) {
		super(message);
	}
}
