/*
 * Spring component that keeps the current user ID in a static TransmittableThreadLocal, so every
 * instance reads the same per-thread value. Each set should be paired with a clear before a pooled
 * thread is reused.
 */
package com.lc.ibps.base.web.context;

import org.springframework.stereotype.Component;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.context.CurrentContext;

/**
 * <pre>
 * 描述：基于线程变量的当前上下文
 * </pre>
 */
@Component
public class DefaultCurrentContext implements CurrentContext {

	private static final TransmittableThreadLocal<String> USER_ID = new TransmittableThreadLocal<>();

	@Override
	public String getCurrentUserId() {
		return USER_ID.get();
	}

	@Override
	public void setCurrentUserId(String userId) {
		USER_ID.set(userId);
	}

	@Override
	public void clearCurrentUserId() {
		USER_ID.remove();
	}
}
