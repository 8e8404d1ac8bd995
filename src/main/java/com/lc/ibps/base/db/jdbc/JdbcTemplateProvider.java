/*
 * Hands out a JdbcTemplate for each data source alias, routing to the current tenant's own data
 * source when TenantDatasourceUtil.isAuth allows it. The other methods take a template the caller
 * already holds and run a query, an insert that returns its generated key, or several batches in
 * one transaction. SQL uses ? placeholders, filled in argument order.
 */
package com.lc.ibps.base.db.jdbc;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Component;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

/**
 * <pre>
 * 描述：JdbcTemplate 操作（参数以 ? 占位）
 * </pre>
 */
@Component
public class JdbcTemplateProvider {

	/**
	 * 数据源别名对应的JdbcTemplate；别名为空时取默认数据源，当前租户有该别名的独立数据源时取租户数据源
	 */
	public JdbcTemplate getJdbcTemplate(String dsAlias) {
		// A blank alias is replaced with the configured default before the tenant check, so the
		// tenant lookup also sees the default alias.
		String alias = StringUtil.isBlank(dsAlias) ? DataSourceUtil.getDefaultDsAlias() : dsAlias;
		if (TenantDatasourceUtil.isAuth(alias)) {
			// The tenant id comes from TenantContext for the calling thread. getTenantDataSource
			// returns null when no url is configured for that tenant and alias.
			return TableMetaUtil.getJdbcTemplate(DataSourceUtil.getTenantDataSource(TenantContext.getCurrentTenantId(), alias));
		}
		return TableMetaUtil.getJdbcTemplateByDsAlias(alias);
	}

	/**
	 * 查询，结果为 ResultSetWrappingSqlRowSet
	 */
	public SqlRowSet queryForRowSetByPrimary(JdbcTemplate jdbcTemplate, String sql, Object... params) {
		// Spring reads the whole result into a disconnected row set, so the connection is released
		// before this returns.
		return jdbcTemplate.queryForRowSet(sql, params);
	}

	/**
	 * 执行插入并返回自增主键
	 */
	public int insertAndGetAutoIncrementId(JdbcTemplate jdbcTemplate, String sql, Object... params) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		jdbcTemplate.update(con -> {
			// RETURN_GENERATED_KEYS asks the driver to expose the new key to keyHolder.
			// ArgumentPreparedStatementSetter binds params to the ? marks in order and infers SQL
			// types from the values.
			PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			new ArgumentPreparedStatementSetter(params).setValues(ps);
			return ps;
		}, keyHolder);
		// getKey expects a single generated key column and throws if there are several; the Number
		// is then narrowed with intValue.
		return keyHolder.getKey().intValue();
	}

	/**
	 * 在同一事务中按顺序批量执行SQL，key为SQL，value为各行参数
	 */
	public void executeSqlsInTranscation(JdbcTemplate jdbcTemplate, Map<String, List<Object[]>> sqls) {
		DataSource dataSource = jdbcTemplate.getDataSource();
		// A DataSourceTransactionManager on the same DataSource makes every batchUpdate share one
		// connection and one transaction, so a failure rolls back all the statements. With default
		// propagation it joins a transaction that is already bound to that DataSource.
		new TransactionTemplate(new DataSourceTransactionManager(dataSource)).executeWithoutResult(status -> {
			for (Map.Entry<String, List<Object[]>> entry : sqls.entrySet()) {
				// Statements run in the map's iteration order, so pass a LinkedHashMap when order
				// matters; each list element is one row of values for the ? marks.
				jdbcTemplate.batchUpdate(entry.getKey(), entry.getValue());
			}
		});
	}
}
