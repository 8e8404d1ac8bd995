/*
 * Contract for reading, setting and clearing the id of the user bound to the current context.
 */
package com.lc.ibps.api.base.context;

/**
 * <pre>
 * 描述：当前上下文（当前用户）
 * </pre>
 */
public interface CurrentContext {

	/** 当前用户ID，未登录时为null */
	String getCurrentUserId();

	void setCurrentUserId(String userId);

	void clearCurrentUserId();
}
