/*
 * Gives the current user ID by asking whatever CurrentContext bean AppUtil returns, and gives null
 * when no bean comes back.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：上下文工具类
 * </pre>
 */
public final class ContextUtil {

	private ContextUtil() {
	}

	/**
	 * 当前用户ID，无上下文时返回null
	 */
	public static String getCurrentUserId() {
		CurrentContext context = AppUtil.getBean(CurrentContext.class);
		return context == null ? null : context.getCurrentUserId();
	}
}
