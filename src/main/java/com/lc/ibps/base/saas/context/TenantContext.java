/*
 * Keeps the current thread's tenant ID and a tenant-datasource flag in two
 * TransmittableThreadLocal fields, so the values can follow tasks passed to TTL-aware executors.
 * Callers set them for a unit of work and clear them afterwards, or a reused thread keeps the old
 * tenant.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * <pre>
 * 描述：当前线程的租户上下文（租户ID、是否使用租户独立数据源）
 * 租户ID "-999" 表示平台（非租户）。
 * </pre>
 */
public final class TenantContext {

	private static final TransmittableThreadLocal<String> TENANT_ID = new TransmittableThreadLocal<>();
	private static final TransmittableThreadLocal<Boolean> TENANT_DATASOURCE = new TransmittableThreadLocal<>();

	private TenantContext() {
	}

	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	public static void clearCurrentTenantId() {
		TENANT_ID.remove();
	}

	public static boolean isTenantDatasource() {
		// Boolean.TRUE.equals turns an unset (null) flag into false instead of failing on
		// unboxing.
		return Boolean.TRUE.equals(TENANT_DATASOURCE.get());
	}

	public static void setTenantDatasource(boolean flag) {
		TENANT_DATASOURCE.set(flag);
	}

	public static void clearTenantDatasource() {
		TENANT_DATASOURCE.remove();
	}
}
