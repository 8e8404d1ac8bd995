/*
 * Builds and runs the SQL that saves or removes business-object instance rows in physical tables,
 * through a JdbcTemplate picked per thread by a datasource alias. createSaveBoData2TableSql reads
 * the table definition from the default datasource and decides between insert ("add") and update
 * ("upd"). It then gets statements from physicalTableDataHandler, groups their parameter rows by
 * SQL text, and evicts cached rows on update. createRemoveBoDataFromTableSql does the same for
 * each id being removed. execute hands the grouped map to
 * jdbcTemplateProvider.executeSqlsInTranscation, so set the alias with setDsAliasLocal before it
 * runs and clear it with removeDsAliasLocal afterwards.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BoInstanceJdbcTemplate extends BoInstance {

	private static final long serialVersionUID = -3702517061110109963L;
	private static final Logger logger = LoggerFactory.getLogger(BoInstanceJdbcTemplate.class);

	/**
	 * Per-thread datasource alias read by execute; if none was set, null is passed to the
	 * provider. Pooled threads are reused, so an alias that is never removed carries over to later
	 * work on the same thread.
	 */
	private ThreadLocal<String> dsAliasLocal = new ThreadLocal<>();

	@Resource
	@Lazy
	private JdbcTemplateProvider jdbcTemplateProvider;

	public void setDsAliasLocal(String dsAlias) {
		this.dsAliasLocal.set(dsAlias);
	}

	public void removeDsAliasLocal() {
		this.dsAliasLocal.remove();
	}


	@Override
	public void execute(Map<String, List<Object[]>> sqls){
		if (logger.isDebugEnabled()) {
			logger.debug("sqls => {}", sqls);
		}
		JdbcTemplate jdbcTemplate = jdbcTemplateProvider.getJdbcTemplate(dsAliasLocal.get());
		jdbcTemplateProvider.executeSqlsInTranscation(jdbcTemplate, sqls);
	}

	/*
	 * ======================================修改数据库=======================================
	 */
	@Override
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode, DataObjectModel dataObject) {
		// An empty data object yields null instead of a pair, so callers must check for it.
		if (BeanUtils.isEmpty(dataObject)) {
			return null;
		}

		// The list from formatFormData is returned as the first element of the pair, next to the
		// main SqlMapVo and the grouped SQL.
		List<String> list = formatFormData(dataObject);
		Pair<SqlMapVo,Map<String,List<Object[]>>> second = createSaveBoData2TableSql(list, dataObject);
		return Pair.of(list,second);
	}


	@Override
	public Pair<SqlMapVo,Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list, DataObjectModel dataObject){
		Map<String, Object> instDataMap = dataObject.instData2Map();
		BoDefPo boDef = dataObject.getBoDef();
		if (logger.isDebugEnabled()) {
			logger.debug("datasource => {}", DbContextHolder.getDataSource());
		}

		BoTablePo boTable = null;
		try {
			// 切换默认数据源
			TenantContext.clearTenantDatasource();
			boTableRepository.setForUpdate();
			boTable = boTableRepository.getByDefCode(boDef.getCode(), boDef.getVersion());
			boTableRepository.removeForUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			// 恢复多租户数据源
			TenantContext.setTenantDatasource(true);
		}
		if (BeanUtils.isEmpty(boTable)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
		}

		filterTableColumn(boTable, boDef);

		String pkColumn = parsePkColumn(boTable);
		// The key path is "<defCode>.<pkColumn>"; for example, def code "order" with pk column
		// "ID" reads "order.ID" from the data object.
		String pkCol = StringUtil.build(boDef.getCode(), ".", pkColumn);

		String id = dataObject.getString(pkCol);
		if (logger.isDebugEnabled()) {
			logger.debug("sql create id = {}, data = {}", id, instDataMap);
		}

		List<SqlMapVo> sqlMaps = null;
		String action = "add"; // 默认都走添加
		Map<String, Object> extAttr = new HashMap<>();
		extAttr.put("tenantId", dataObject.getTenantId());
		extAttr.put("userId", dataObject.getCurUserId());
		extAttr.put("ip", dataObject.getOptIp());
		extAttr.put("version", dataObject.getVersion());
		extAttr.put("dataStatus", dataObject.getDataStatus());
		// A blank id means a new record: the data object's own id is written into the main table's
		// map under the pk column, creating the map if it is absent, and action stays "add".
		if (StringUtil.isBlank(id)) { // 添加数据
			Map<String, Object> map = (Map<String, Object>) instDataMap.get(boDef.getCode());
			if (BeanUtils.isEmpty(map)) {
				map = new HashMap<String, Object>();
				instDataMap.put(boDef.getCode(), map);
			}
			map.put(pkColumn, dataObject.getId());

			TransactionHelper.addTransactionData(getCacheName(), getPKString(dataObject.getId()));
		} else { // 修改数据
			// An explicit operationMode wins, case ignored: "add" forces insert and "update"
			// forces "upd". Any other value checks the table on the default datasource, and action
			// becomes "upd" only if a row with this id exists.
			String operationMode = dataObject.getOperationMode(); // 优先获取操作方法
			if ("add".equalsIgnoreCase(operationMode)) {
				action = "add";
			} else if ("update".equalsIgnoreCase(operationMode)) {
				action = "upd";
			} else {
				try {
					TenantContext.clearTenantDatasource();

					TransactionHelper.addTransactionData(getCacheName(), getPKString(id));
					boolean hasData = boInstanceRepository.hasData("table", id, boDef.getCode(), boDef.getVersion());
					if (hasData) {
						action = "upd";
					}
				} catch (Exception e) {
					throw e;
				} finally {
					TenantContext.setTenantDatasource(true);
				}
			}
		}

		sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, action, extAttr);
		// No generated SQL means nothing to save, so null is returned and the data object's id and
		// data are left unchanged.
		if (!BeanUtils.isNotEmpty(sqlMaps)) {
			return null;
		}

		SqlMapVo mainVo = null;

		// LinkedHashMap keeps statements in first-seen order, so they run in the order the handler
		// produced them. Identical SQL texts share one list of parameter rows.
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);
		for (SqlMapVo sqlMap : sqlMaps) {
			if(sqlMap.isMain()){
				sqlMap.setOp(action);
				mainVo = sqlMap;
			}
			if (logger.isDebugEnabled()) { logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0))); }

			String pk = sqlMap.getMainKey();
			// Cache eviction happens only on update, with caching on and a non-blank key.
			if ("upd".equals(action) && isCacheOpenning() && StringUtil.isNotBlank(pk)) { // 清除缓存
				if(sqlMap.isMain()){
					sqlMap.setOp("upd");
				}
				getCache().evict(getCacheName(), pk);
				if (logger.isDebugEnabled()) { logger.debug("<==Caching==> Evicting <{}> data from cache...", pk); }
			}

			// Merging by SQL text: two maps with the same insert SQL and one parameter row each
			// end up as one entry holding two rows.
			List<Object[]> params = sqls.get(sqlMap.getSql());
			if (BeanUtils.isEmpty(params)) {
				params = sqlMap.getParams();
			} else {
				params.addAll(sqlMap.getParams());
			}
			sqls.put(sqlMap.getSql(), params);
		}
		// The main map's key is written back as the data object's id, and the instance data,
		// including the pk set above for new records, is serialized back into it.
		if (BeanUtils.isNotEmpty(mainVo)) {// 生成的主键写回数据对象
			dataObject.setId(mainVo.getMainKey());
			dataObject.setData(JacksonUtil.toJsonString(instDataMap));
		}
		return Pair.of(mainVo, sqls);
	}

	// 删除数据
	@Override
	protected Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String saveDatabaseMode, String code, Integer version, String[] ids, BoTablePo boTable) {
		// For each id, reloads the stored instance from the default datasource and asks the
		// handler for SQL under saveDatabaseMode. It then evicts the cached keys and groups
		// parameter rows by SQL text, as the save path does. Ids for which the handler returns no
		// SQL are skipped.
		DataObjectModel dataObject = null;
		Map<String, Object> instDataMap = null;
		Map<String, Object> extAttr = new HashMap<String, Object>();
		extAttr.put("userId", ContextUtil.getCurrentUserId());
		List<SqlMapVo> sqlMaps = null;
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);
		for (String pk : ids) {
			// Each key is registered as transaction data under the cache name before its row is
			// loaded.
			TransactionHelper.addTransactionData(getCacheName(), getPKString(pk));

			try {
				TenantContext.clearTenantDatasource();

				boInstanceRepository.setForUpdate();
				dataObject = boInstanceRepository.getDataObjectModel("table", pk, code, version);
				boInstanceRepository.removeForUpdate();
			} catch (Exception e) {
				throw e;
			} finally {
				TenantContext.setTenantDatasource(true);
			}

			instDataMap = dataObject.instData2Map();
			sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, saveDatabaseMode, extAttr);
			if (BeanUtils.isEmpty(sqlMaps)) {
				continue;
			}

			for (SqlMapVo sqlMap : sqlMaps) {
				if (logger.isDebugEnabled()) { logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0))); }
				String sqlpk = sqlMap.getMainKey();
				// Unlike the save path, deletion evicts every non-blank key whatever the mode,
				// when caching is on.
				if (isCacheOpenning() && StringUtil.isNotBlank(sqlpk)) { // 清除缓存
					getCache().evict(getCacheName(), sqlpk);
					if (logger.isDebugEnabled()) { logger.debug("<==Caching==> Evicting <{}> data from cache...", sqlpk); }
				}

				List<Object[]> params = sqls.get(sqlMap.getSql());
				if (BeanUtils.isEmpty(params)) {
					params = sqlMap.getParams();
				} else {
					params.addAll(sqlMap.getParams());
				}
				sqls.put(sqlMap.getSql(), params);
			}
		}
		return sqls;
	}


	@Override
	protected BoTablePo getBoTable(String code, Integer version) {
		// Reads the definition from the default datasource and restores the tenant datasource in
		// finally. A missing definition raises ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED instead of
		// returning null.
		BoTablePo boTable = null;
		try {
			// 切换默认数据源
			TenantContext.clearTenantDatasource();

			boTable = super.getBoTable(code, version);
		} catch (Exception e) {
			throw e;
		} finally {
			// 恢复多租户数据源
			TenantContext.setTenantDatasource(true);
		}
		if (BeanUtils.isEmpty(boTable)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
		}
		return boTable;
	}

	// 清除缓存时，同时清除 "table." 前缀的缓存
	@Override
	public void evict(String pk) {
		// Both cache forms of a key are dropped; for example, pk "42" evicts "42" and "table.42".
		super.evict(pk);
		super.evict(StringUtil.build("table.", pk));
	}

}
