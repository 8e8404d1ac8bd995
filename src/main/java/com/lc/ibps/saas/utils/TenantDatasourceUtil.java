/*
 * Decides whether the current thread's tenant has its own datasource for an alias by combining the
 * tenant switch, the TenantContext tenant ID and DataSourceUtil's per-tenant lookup.
 */
package com.lc.ibps.saas.utils;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * <pre>
 * 描述：租户数据源工具类
 * </pre>
 */
public final class TenantDatasourceUtil {

	private TenantDatasourceUtil() {
	}

	/**
	 * 当前租户是否为该数据源别名配置了独立数据源（db.tenant.&lt;租户ID&gt;.&lt;别名&gt;.url）
	 *
	 * @param alias 数据源别名，为空时取默认数据源别名
	 */
	public static boolean isAuth(String alias) {
		String tenantId = TenantContext.getCurrentTenantId();
		// Disabled tenancy, a blank ID or "-999" all return false without consulting
		// DataSourceUtil.
		if (!TenantUtil.isTenantEnabled() || StringUtil.isBlank(tenantId) || "-999".equals(tenantId)) {
			return false;
		}
		return DataSourceUtil.isTenantDataSource(tenantId, StringUtil.isBlank(alias) ? DataSourceUtil.getDefaultDsAlias() : alias);
	}
}
