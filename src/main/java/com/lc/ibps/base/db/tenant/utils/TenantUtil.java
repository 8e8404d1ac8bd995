/*
 * Reports whether multi-tenancy is on, reading the db.tenant.enabled property with false as
 * default.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * <pre>
 * 描述：多租户工具类
 * </pre>
 */
public final class TenantUtil {

	private TenantUtil() {
	}

	/**
	 * 是否开启多租户（配置 db.tenant.enabled）
	 */
	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("db.tenant.enabled", Boolean.class, false);
	}
}
