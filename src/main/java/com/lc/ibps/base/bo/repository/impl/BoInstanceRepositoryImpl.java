/*
 * Builds data object models for business-object definitions and tells whether a record exists for
 * them, reading either from the physical tables mapped to a definition or from stored instance
 * rows, chosen by a save-mode string of "table" or "instance". For table mode, a master row is
 * read by business id, then each child table is read in turn and nested into the parent map under
 * its definition code, recursing through one-to-one and one-to-many relations. Reads go through
 * MyBatis by default, or through a JdbcTemplate when tenancy is active, a config property enables
 * it and the data source alias passes a tenant auth check. Master reads and existence checks share
 * one cache: one entry holds the row map and a second entry holds the "alias.table" string it came
 * from, and a hit needs both to agree. A ThreadLocal named-parameter flag and the DbContextHolder
 * data source are set for a call and then cleared, so a caller's routing stays on its own thread.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.adapter.BoModelAdapter;
import com.lc.ibps.base.bo.adapter.BoModelAdapterFactory;
import com.lc.ibps.base.bo.data.DataObjectModelFactory;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.DataObjectModelBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.util.ColumnUtil;
import com.lc.ibps.base.bo.util.FormAndDataTemplateOptimizeUtil;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.IDataSource;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.db.util.DataUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：实例表 处理实现类
 * </pre>
 */
@Repository
public class BoInstanceRepositoryImpl extends AbstractRepository<String, BoInstancePo, BoInstance> implements BoInstanceRepository {
	/**
	 * Used only to trace cache hits at debug level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BoInstanceRepositoryImpl.class);
	
	/**
	 * These collaborators start null and are looked up from the application context by the
	 * accessor methods below on first use, then kept in the field.
	 */
	private BoInstanceQueryDao boInstanceQueryDao;
	private BoDefRepository boDefRepository;
	private BoTableRepository boTableRepository;
	private PhysicalTableDataHandler physicalTableDataHandler;
	private MybatisTemplateProvider mybatisTemplateProvider;
	private IDataSource idataSource;

	/**
	 * Injected lazily; it is used only on the JdbcTemplate read paths.
	 */
	@Resource
	@Lazy
	private JdbcTemplateProvider jdbcTemplateProvider;

	/**
	 * Looks the DAO bean up on the first call and reuses it after that; the other accessors below
	 * follow the same pattern.
	 */
	public BoInstanceQueryDao boInstanceQueryDao() {
		if (boInstanceQueryDao == null) {
			boInstanceQueryDao = AppUtil.getBean(BoInstanceQueryDao.class);
		}
		return boInstanceQueryDao;
	}

	public BoDefRepository boDefRepository() {
		if (boDefRepository == null) {
			boDefRepository = AppUtil.getBean(BoDefRepository.class);
		}
		return boDefRepository;
	}

	public BoTableRepository boTableRepository() {
		if (boTableRepository == null) {
			boTableRepository = AppUtil.getBean(BoTableRepository.class);
		}
		return boTableRepository;
	}

	public PhysicalTableDataHandler physicalTableDataHandler() {
		if (physicalTableDataHandler == null) {
			physicalTableDataHandler = AppUtil.getBean(PhysicalTableDataHandler.class);
		}
		return physicalTableDataHandler;
	}
	
	public MybatisTemplateProvider mybatisTemplateProvider() {
		if (mybatisTemplateProvider == null) {
			mybatisTemplateProvider = AppUtil.getBean(MybatisTemplateProvider.class);
		}
		return mybatisTemplateProvider;
	}
	
	public IDataSource idataSource() {
		if (idataSource == null) {
			idataSource = AppUtil.getBean(IDataSource.class);
		}
		return idataSource;
	}

	public Class<BoInstancePo> getPoClass() {
		return BoInstancePo.class;
	}

	/**
	 * Hands the base repository the lazily resolved DAO, so its inherited get(id) reads instance
	 * rows through it.
	 */
	protected IQueryDao<String, BoInstancePo> getQueryDao() {
		return boInstanceQueryDao();
	}

	/**
	 * Gives the base repository its internal cache name; getCacheName() is used to build every
	 * cache key in this class.
	 */
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 获取数据的版本信息。
	 *
	 * @param data
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private int getDataVersion(String data) {
		// A blank data string gives version 0, so the JSON parser never sees an empty input.
		if (StringUtil.isBlank(data)) // 版本暂时默认为 0
			return 0;
		// Parses the JSON object and reads its "version" entry as an Integer, falling back to 0;
		// for example '{"version":3,"name":"x"}' gives 3 and '{}' gives 0.
		Map<String, Object> dataMap = JacksonUtil.toMap(data);
		return MapUtil.get(dataMap, "version", Integer.class, 0);
	}

	/**
	 * 物理表数据保存方式。
	 * 
	 * @param boTable
	 * @param bizId
	 */
	private String getData(BoTablePo boTable, String bizId) {
		// Reads the master row first; with no row the result is the JSON text of an empty map, and
		// no child tables are queried.
		Map<String, Object> data = getData(boTable, bizId, true);
		if (BeanUtils.isEmpty(data)) return JacksonUtil.toJsonString(MapUtils.EMPTY_MAP);
		// Child rows are nested into the master map in place before it is turned into JSON, so the
		// string returned holds the whole tree.
		getSubData(data, bizId, boTable.getSubTableList());
		return JacksonUtil.toJsonString(data);
	}

	/**
	 * 物理表数据保存方式。
	 * 
	 * @param boTable
	 * @param bizId
	 */
	private boolean hasData(BoTablePo boTable, String bizId) {
		// Tenancy counts as active only when it is switched on and the current tenant id is not
		// "-999".
		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId()); // 是否多租户

		if (isTenant) { // 多租户
			String alias = boTable.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);
			// The JdbcTemplate path needs all three: active tenancy, this property set to true (it
			// defaults to false) and an authorised alias for the table's data source; any other
			// case uses the MyBatis count query.
			Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
			if (isTenant && isJdbctemplate && isAuth) {
				return hasJdbcData(boTable, bizId, true);
			}else{
				return hasData(boTable, bizId, true);
			}
		} else {
			return hasData(boTable, bizId, true);
		}
	}

	/**
	 * Reads one master or child row by business id, from the cache when possible and otherwise
	 * with MyBatis, and returns it keyed by attribute code, or null when no row matches.
	 */
	private Map<String, Object> getData(BoTablePo boTable, String bizId, boolean isMaster) {
		Map<String, Object> map = null;
		
		// Example: with no data source bound to the thread, a table alias of "ds1" and table
		// "T_ORDER", the cache type becomes "ds1.t_order".
		String cacheType = createCacheType(boTable);		// 表类型：数据源别名.表名
		
		// 缓存开启并且本地事务没有未提交的数据方可读取缓存
		if(isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {
			
			// The "table."-prefixed key holds the cache type that was stored beside the row map,
			// so a cached row read from a different source or table is never returned for this
			// one.
			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = cacheObject.getValue() instanceof Map ? (Map<String, Object>) cacheObject.getValue() : null;
			
			// A hit needs both the matching cache type and a Map value; a cached null (stored when
			// no row was found) fails the instanceof test and falls through to the query.
			if(cacheType.equals(cacheTypeValue) && null != map) {
				if(logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				
				return map;
			}
			// Clears whatever was pulled from the cache, so a cached map that failed the type
			// check is not returned when the query below finds no row.
			map = null;
		}
		
		try {
			List<BoColumnPo> boColumnList = boTable.getBoColumnList();
			
			// Sets the ThreadLocal the handler reads when it builds named-parameter SQL; the
			// finally block removes it even when the query throws.
			physicalTableDataHandler().setMybatisNamedParamter();		//MAP变量ThreadLocal设置
			
			SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, isMaster);
			
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> datas = (List<HashMap<String, Object>>) mybatisTemplateProvider().query(sqlMap.getSql(), sqlMap.getParam());
			if (BeanUtils.isNotEmpty(datas)) {
				map = new HashMap<String, Object>();
				// Only the first row is used, so if several rows share the business id the rest
				// are ignored.
				Map<String, Object> tempMap = datas.get(0);	//只获取第一条数据 
				for (BoColumnPo bc : boColumnList) {
					// Result columns come back under physical column names and are renamed to
					// attribute codes; a column missing from the result is stored as null.
					map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
				}
				// Converts values according to the table's data source alias before they are
				// cached or returned.
				DataUtil.transferDataMap(boTable.getDsAlias(), map);
			}
			
			//缓存开启并且本地事务没有未提交的数据方可放入缓存
			if(isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {
				getCache().set(getCacheName(), getPKString(StringUtil.build("table.", bizId)), cacheType);
				// Stores the map even when it is null, together with the cache type, so the next
				// read of this id can check where the entry came from.
				getCache().set(getCacheName(), getPKString(bizId), map);
			}
		} catch (Exception e) {
			// Every failure, including one from the cache write, is rethrown as a BaseException
			// carrying the form-data error code and the cause's message.
			throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(), e.getMessage()), e, e.getMessage());
		} finally {
			physicalTableDataHandler().removeMybatisNamedParamter();
		}

		return map;
	}

	/**
	 * Builds the cache type string "alias.table": the alias bound to the thread comes first, then
	 * the table's own alias, then the lowercased default alias; the table name is always
	 * lowercased.
	 */
	private String createCacheType(BoTablePo boTable) {
		String dsAlias = StringUtil.isNotBlank(DbContextHolder.getDataSource()) ? DbContextHolder.getDataSource() : boTable.getDsAlias();
		if(StringUtil.isBlank(dsAlias)) {
			dsAlias = DataSourceUtil.getDefaultDsAlias().toLowerCase();
		}
		String tableName = boTable.getName().toLowerCase();
		return StringUtil.build(dsAlias, ".", tableName);
	}

	/**
	 * Existence check over MyBatis: a cache hit with a matching type means true, otherwise a count
	 * query built for the same table and id is run.
	 */
	private boolean hasData(BoTablePo boTable, String bizId, boolean isMaster) {
		Map<String, Object> map = null;
		String cacheType = createCacheType(boTable);
		// 缓存开启并且本地事务没有未提交的数据方可读取缓存
		if(isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {
			
			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = cacheObject.getValue() instanceof Map ? (Map<String, Object>) cacheObject.getValue() : null;
			
			if(cacheType.equals(cacheTypeValue) && null != map) {
				if(logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				
				return true;
			}
		}
		
		// The flag is set before the try, so the finally below always has something to remove.
		physicalTableDataHandler().setMybatisNamedParamter();		//MAP变量ThreadLocal设置
		
		try {
			SqlMapVo sqlMap = physicalTableDataHandler().genCountSqlMap(boTable, bizId, isMaster);
			
			List<?> datas = mybatisTemplateProvider().query(sqlMap.getSql(), sqlMap.getParam());
			// True whenever the count query returns any row.
			if (BeanUtils.isNotEmpty(datas)) {
				return true;
			}
			else{
				return false;
			}
		} finally {
			physicalTableDataHandler().removeMybatisNamedParamter();
		}
	}

	/**
	 * JdbcTemplate form of the existence check; it shares the cache test with the MyBatis version
	 * and runs the count SQL on the template for the alias the handler put in the SQL map.
	 */
	private boolean hasJdbcData(BoTablePo boTable, String bizId, boolean isMaster) {
		Map<String, Object> map = null;
		
		String cacheType = createCacheType(boTable);
		
		// 缓存开启并且本地事务没有未提交的数据方可读取缓存
		if(isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {
			
			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = cacheObject.getValue() instanceof Map ? (Map<String, Object>) cacheObject.getValue() : null;
			
			if(cacheType.equals(cacheTypeValue) && null != map) {
				if(logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				
				return true;
			}
		}
		
		SqlMapVo sqlMap = physicalTableDataHandler().genCountSqlMap(boTable, bizId, isMaster);
		SqlRowSet sqlRowSet = jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(),
				sqlMap.getParam());

		// The provider's row set is cast to the Spring wrapper type; a row set of another type
		// would fail here with a ClassCastException.
		ResultSetWrappingSqlRowSet rswsrs = (ResultSetWrappingSqlRowSet) sqlRowSet;
		if (rswsrs.next()) {
			return true;
		}
		return false;
	}

	/**
	 * 获取子表数据。
	 * 
	 * @param boTable
	 * @param bizId
	 */
	private List<Map<String, Object>> getSubData(BoTablePo boTable, String bizId) {
		// Returns every matching child row, each renamed to attribute codes and converted for the
		// table's alias; no rows gives an empty list, never null, and this read never touches the
		// cache.
		physicalTableDataHandler().setMybatisNamedParamter();		//MAP变量ThreadLocal设置
				
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		// isMaster false asks the handler for the child-table form of the query, where bizId is
		// the parent's linking value rather than the table's own key.
		SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, false);
		
		try{
			@SuppressWarnings("unchecked")
			List<HashMap<String, Object>> queryDatas = (List<HashMap<String, Object>>) mybatisTemplateProvider().query(sqlMap.getSql(), sqlMap.getParam());
			if (BeanUtils.isNotEmpty(queryDatas)) {
				for (Object object : queryDatas) {
					Map<String, Object> map = new HashMap<String, Object>();
					
					Map<String, Object> tempMap = (Map<String, Object>) object;
					for (BoColumnPo bc : boColumnList) {
						map.put(bc.getAttrCode(), tempMap.get(bc.getName()));
					}
					
					DataUtil.transferDataMap(boTable.getDsAlias(), map);
					datas.add(map);
				}
			}
		} finally{
			physicalTableDataHandler().removeMybatisNamedParamter();
		}
		
		return datas;
	}

	/**
	 * 获取子表数据。
	 * 
	 * @param pdata
	 * @param bizId
	 * @param subTableList
	 */
	@SuppressWarnings("unchecked")
	private void getSubData(Map<String, Object> pdata, String bizId, List<BoTablePo> subTableList) {
		// Walks each child table of a parent and attaches its rows to pdata under the child's
		// definition code; nothing is done for a null or empty list.
		if (BeanUtils.isEmpty(subTableList))
			return;

		String key = null;
		String val = null;

		for (BoTablePo subTable : subTableList) {
			// The first primary key column of the child supplies the id passed down to that
			// child's own children.
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val = bizId;
			// When the child has a foreign-key relation column, the link value is read from the
			// parent map, which must then hold a non-null value for that attribute; otherwise the
			// parent's bizId is used.
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				val = pdata.get(subTable.getFkRelColumn().getAttrCode()).toString();
			}
			List<BoTablePo> subs = subTable.getSubTableList();
			// One-to-one: only the first child row is kept and stored as a single map; with no row
			// the child key is left out of pdata entirely.
			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> subData = getSubData(subTable, val);
				Map<String, Object> data = BeanUtils.isNotEmpty(subData) ? subData.get(0) : null;
				if (BeanUtils.isEmpty(data))
					continue;
				// A missing or empty primary key becomes "", and that is what the grandchildren
				// are queried with.
				val = BeanUtils.isNotEmpty(data.get(key)) ? data.get(key).toString() : "";
				getSubData(data, val, subs);
				pdata.put(subTable.getDefCode(), data);
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> datas = getSubData(subTable, val);
				if (BeanUtils.isEmpty(datas))
					continue;
				for (Map<String, Object> data : datas) {
					if (BeanUtils.isNotEmpty(subs)) {
						val = data.get(key).toString();
						getSubData(data, val, subs);
					}
				}
				pdata.put(subTable.getDefCode(), datas);
			} else {
				// Any other relation value stops the whole read with a not-supported BaseException
				// naming that value.
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),subTable.getRelation());
			}
		}
	}
	
	/**
	 * 物理表数据保存方式。
	 * 
	 * @param boTable
	 * @param bizId
	 */
	private String getJdbcData(BoTablePo boTable, String bizId) {
		// JdbcTemplate form of the string builder: an empty master gives the JSON of an empty map,
		// otherwise children are filled through the JDBC helpers.
		Map<String, Object> data = getJdbcData(boTable, bizId, true);
		if (BeanUtils.isEmpty(data)) return JacksonUtil.toJsonString(MapUtils.EMPTY_MAP);
		getJdbcSubData(data, bizId, boTable.getSubTableList());
		return JacksonUtil.toJsonString(data);
	}
	
	/**
	 * Same cache contract as the MyBatis read; the difference is that values come from ColumnUtil
	 * on the raw ResultSet per column.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getJdbcData(BoTablePo boTable, String bizId, boolean isMaster) {
		Map<String, Object> map = null;	
		
		String cacheType = createCacheType(boTable);
		
		// 缓存开启并且本地事务没有未提交的数据方可读取缓存
		if(isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {
			
			CacheObject cacheObjectType = getCache().get(getCacheName(), getPKString(StringUtil.build("table.", bizId)), true);
			String cacheTypeValue = (String) cacheObjectType.getValue();
			
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(bizId), true);
			map = cacheObject.getValue() instanceof Map ? (Map<String, Object>) cacheObject.getValue() : null;
			
			if(cacheType.equals(cacheTypeValue) && null != map) {
				if(logger.isDebugEnabled()) {
					logger.debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				}
				
				return map;
			}
		}
		
		try {
			List<BoColumnPo> boColumnList = boTable.getBoColumnList();
			
			SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, isMaster);
			SqlRowSet sqlRowSet = jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());

			ResultSetWrappingSqlRowSet rswsrs = (ResultSetWrappingSqlRowSet) sqlRowSet;
			// 循环的次数需要由结果集的大小决定
			while (rswsrs.next()) {
				// Each row replaces the map, so with several rows the returned map holds the
				// values of the last one.
				map = new HashMap<String, Object>();
				ResultSet rs = rswsrs.getResultSet();
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc, rs));
				}
			}
			
			//缓存开启并且本地事务没有未提交的数据方可放入缓存
			if(isCacheOpenning() && !isSkipCache() && TransactionHelper.isNotTransactionData(getCacheName(), getPKString(bizId))) {
				getCache().set(getCacheName(), getPKString(StringUtil.build("table.", bizId)), cacheType);
				getCache().set(getCacheName(), getPKString(bizId), map);
			}
		} catch (SQLException e) {
			// Only SQLException is wrapped in the form-data error; runtime exceptions from the
			// provider or handler pass through unchanged.
			throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(), e.getMessage()), e, e.getMessage());
		}

		return map;
	}
	
	/**
	 * 获取子表数据。
	 * 
	 * @param boTable
	 * @param bizId
	 */
	private List<Map<String, Object>> getJdbcSubData(BoTablePo boTable, String bizId) {
		// Uses the same non-master SQL as the MyBatis child read but runs it on the JdbcTemplate
		// for the alias in the SQL map.
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		SqlMapVo sqlMap = physicalTableDataHandler().genSqlMap(boTable, bizId, false);
		SqlRowSet sqlRowSet = jdbcTemplateProvider.queryForRowSetByPrimary(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());

		ResultSetWrappingSqlRowSet rswsrs = (ResultSetWrappingSqlRowSet) sqlRowSet;
		// 循环的次数需要由结果集的大小决定
		while (rswsrs.next()) {
			Map<String, Object> map = new HashMap<String, Object>();
			ResultSet rs;
			try {
				rs = rswsrs.getResultSet();
				for (BoColumnPo bc : boColumnList) {
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc, rs));
				}
			} catch (SQLException e) {
				// A column read failure aborts the whole child list, not just that row.
				throw new BaseException(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getCode(), String.format(StateEnum.ERROR_FORM_OBTAIN_BO_DATA.getText(), e.getMessage()), e, e.getMessage());
			}
			datas.add(map);
		}
		return datas;
	}
	
	/**
	 * 获取子表数据。
	 * 
	 * @param pdata
	 * @param bizId
	 * @param subTableList
	 */
	@SuppressWarnings("unchecked")
	private void getJdbcSubData(Map<String, Object> pdata, String bizId, List<BoTablePo> subTableList) {
		// Mirrors the MyBatis tree walk rule for rule, but every level is read with the JDBC
		// helpers.
		if (BeanUtils.isEmpty(subTableList))
			return;

		String key = null;
		String val = null;

		for (BoTablePo subTable : subTableList) {
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val = bizId;
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				val = pdata.get(subTable.getFkRelColumn().getAttrCode()).toString();
			}
			List<BoTablePo> subs = subTable.getSubTableList();
			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> subData = getJdbcSubData(subTable, val);
				Map<String, Object> data = BeanUtils.isNotEmpty(subData) ? subData.get(0) : null;
				if (BeanUtils.isEmpty(data))
					continue;
				val = BeanUtils.isNotEmpty(data.get(key)) ? data.get(key).toString() : "";
				getJdbcSubData(data, val, subs);
				pdata.put(subTable.getDefCode(), data);
			} else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Map<String, Object>> datas = getJdbcSubData(subTable, val);
				if (BeanUtils.isEmpty(datas))
					continue;
				for (Map<String, Object> data : datas) {
					if (BeanUtils.isNotEmpty(subs)) {
						val = data.get(key).toString();
						getJdbcSubData(data, val, subs);
					}
				}
				pdata.put(subTable.getDefCode(), datas);
			} else {
				throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(), String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),subTable.getRelation());
			}
		}
	}

	/**
	 * Returns null, not an exception, when no definition exists for the code.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code) {
		BoDefPo boDef = boDefRepository().getByCode(code);// 获取最新版本
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}
		return getDataObjectModelByBoDef(boDef);
	}

	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version) {
		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}
		return getDataObjectModelByBoDef(boDef);
	}

	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Object data) {
		BoDefPo boDef = boDefRepository().getByCode(code);// 获取最新版本
		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}
		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * Unlike the other overloads, a missing definition here throws a not-found BaseException
	 * carrying both the code and the version.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data) {
		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (BeanUtils.isEmpty(boDef)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_NOT_FOUND.getCode(), String.format(StateEnum.ERROR_FORM_BO_OBJECT_NOT_FOUND.getText(), code, version), code, version);
		}
		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * Builds an empty model first, sets the attribute name, then loads the given data through the
	 * adapter for the model's data type.
	 */
	@Override
	public DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName) {
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
		dataObject.setAttrName(attrName);
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
		return dataObject;
	}

	/**
	 * Loads the data into an existing model through the adapter matching its data type.
	 */
	@Override
	public void mergeDataObjectModel(DataObjectModel dataObject, Object data) {
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
	}

	/**
	 * Empty save mode or id gives null; "table" reads the mapped tables, "instance" reads the
	 * stored instance, and any other mode also gives null.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return null;
		}
		DataObjectModel dataObject = null;
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, bizId);
		} else if ("instance".equals(saveMode)) {
			dataObject = getInstanceDataObjectModel(code, bizId);
		}
		return dataObject;
	}

	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return null;
		}
		DataObjectModel dataObject = null;
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, version, bizId);
		} else if ("instance".equals(saveMode)) {
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}
		// The business id is written onto the model only when a model was built and holds data.
		if (BeanUtils.isNotEmpty(dataObject) && !dataObject.isEmpty()) {
			dataObject.setId(bizId);// 主键ID
		}
		return dataObject;
	}
	
	/**
	 * Existence test by save mode; an empty mode or id, or a mode other than "table" or
	 * "instance", answers false.
	 */
	@Override
	public boolean hasData(String saveMode, String bizId, String code, Integer version) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return false;
		}
		if ("table".equals(saveMode)) {
			return hasDBDataObjectModel(code, version, bizId);
		} else if ("instance".equals(saveMode)) {
			return hasInstanceDataObjectModel(code, version, bizId);
		}else{
			return false;
		}
	}

	/**
	 * Looks up the child definition at the given path and the data stored under the same key;
	 * either being empty gives null.
	 */
	@Override
	public DataObjectModel getDataObjectModel(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		if (BeanUtils.isEmpty(subBoDef)) {
			return null;
		}
		Object data = model.get(key);
		if (BeanUtils.isEmpty(data)) {
			return null;
		}
		return createSubDataObjectModel(subBoDef, data);
	}

	/**
	 * Always returns a list, empty when the key has no data; entries that are empty or that yield
	 * no model are skipped.
	 */
	@Override
	public List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		List<DataObjectModel> returnList = new ArrayList<DataObjectModel>();
		Object returnObj = model.get(key);
		if (BeanUtils.isEmpty(returnObj)) {
			return returnList;
		}
		DataObjectModel subObject = null;
		// A list is turned into one child model per non-empty element.
		if (returnObj instanceof List) {
			List<Object> list = (List<Object>) returnObj;
			if (BeanUtils.isEmpty(list)) {
				return returnList;
			}
			for (Object obj : list) {
				if (BeanUtils.isEmpty(obj)) {
					continue;
				}
				subObject = createSubDataObjectModel(subBoDef, obj);
				if (BeanUtils.isNotEmpty(subObject)) {
					returnList.add(subObject);
				}
			}
		} else if (returnObj instanceof String) {
			// A string is first parsed as a JSON array of objects, giving one model per element;
			// if parsing throws, the whole string becomes a single child model.
			try {
				List<Map> jsonArray = JacksonUtil.getDTOList((String) returnObj, Map.class);
				// 判断是jsonArray还是jsonObject
				for (Object obj : jsonArray) {
					if (BeanUtils.isEmpty(obj)) {
						continue;
					}
					subObject = createSubDataObjectModel(subBoDef, obj);
					if (BeanUtils.isNotEmpty(subObject)) {
						returnList.add(subObject);
					}
				}
			} catch (Exception e) {
				subObject = createSubDataObjectModel(subBoDef, returnObj);
				if (BeanUtils.isNotEmpty(subObject)) {
					returnList.add(subObject);
				}
			}
		} else {
			// Any other value, such as a single map, becomes one child model.
			subObject = createSubDataObjectModel(subBoDef, returnObj);
			if (BeanUtils.isNotEmpty(subObject)) {
				returnList.add(subObject);
			}
		}
		return returnList;
	}

	/**
	 * Returns null for a missing child definition, so callers above drop that entry.
	 */
	@Override
	public DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data) {
		if (BeanUtils.isEmpty(subBoDef)) {
			return null;
		}
		Map<String, Object> result = new HashMap<String, Object>();
		// The data is serialised to JSON text and that text is stored under the child's code;
		// example: code "item" and data {"qty":2} give {"item":"{\"qty\":2}"} once the outer map
		// is serialised below.
		result.put(subBoDef.getCode(), JacksonUtil.toJsonString(data));
		// Loads the child model for the definition's exact code and version, which throws when
		// that version is not found.
		DataObjectModel subDataObject = getDataObjectModelByCode(subBoDef.getCode(), subBoDef.getVersion());
		subDataObject.setData(JacksonUtil.toJsonString(result));
		return subDataObject;
	}

	/**
	 * Rebuilds the current child list from the model's data, appends the new item and writes the
	 * whole list back under the key.
	 */
	@Override
	public void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item) {
		List<DataObjectModel> list = getDataObjectModels(model, key);
		list.add(item);
		model.setDataObjects(key, list);
	}

	/**
	 * 构建数据对象模型。
	 * 
	 * @param boDef
	 * @return
	 */
	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef) {
		return getDataObjectModelByBoDef(boDef, null);
	}

	/**
	 * 获取数据对象模型。
	 * 
	 * @param boDef
	 * @param data
	 * @return
	 */
	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef, Object data) {
		// Sets the definition id, the definition and its save type before choosing the adapter,
		// since the adapter is picked from the data type the model reports after these setters.
		DataObjectModel model = new DataObjectModel();
		model.setDefId(boDef.getId());
		model.setBoDef(boDef);
		model.setSaveType(boDef.getSaveType());
		BoModelAdapter adapter = BoModelAdapterFactory.get(model.getDataType());
		adapter.loadData(data, model); // 加载数据到数据模型
		return model;
	}

	/**
	 * 获取物理表数据对象模型数据。
	 * 
	 * @param code
	 * @param version
	 * @param bizId
	 * @return
	 */
	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId) {
		// Version must be given here; a blank code or id, or a null version, gives null before any
		// lookup.
		if (StringUtil.isBlank(code) || BeanUtils.isEmpty(version) || StringUtil.isBlank(bizId))
			return null;

		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (boDef == null)
			return null;

		// Both the definition and its table for the same code and version must exist, or the
		// result is null.
		BoTablePo boTable = boTableRepository().getByDefCode(code, version);
		if (boTable == null)
			return null;

		return getDataObjectModel(boDef, boTable, bizId);
	}

	/**
	 * 判断物理表中是否存在数据。
	 * 
	 * @param code
	 * @param version
	 * @param bizId
	 * @return
	 */
	private boolean hasDBDataObjectModel(String code, Integer version, String bizId) {
		// Only the table definition is needed to test existence; the business-object definition
		// itself is not loaded.
		if (StringUtil.isEmpty(code) || BeanUtils.isEmpty(version) || StringUtil.isEmpty(bizId))
			return false;
		BoTablePo boTable = boTableRepository().getByDefCode(code, version);
		if (boTable == null)
			return false;
		return hasDataObjectModel(boTable, bizId);
	}

	/**
	 * 获取实例数据对象模型数据。
	 * 
	 * @param code
	 * @param bizId
	 * @return
	 */
	private DataObjectModel getInstanceDataObjectModel(String code, String bizId) {
		// Reads the stored instance through the base repository by business id, then builds the
		// model in the format the definition declares.
		BoInstancePo po = this.get(bizId);

		BoDefPo boDef = boDefRepository().getByCode(code);
		if (boDef == null)
			return null;

		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());
		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}

	/**
	 * 获取物理表数据对象模型数据。
	 * 
	 * @param code
	 * @param bizId
	 * @return
	 */
	private DataObjectModel getDBDataObjectModel(String code, String bizId) {
		if (StringUtil.isEmpty(code) || StringUtil.isEmpty(bizId))
			return null;

		BoDefPo boDef = boDefRepository().getByCode(code);
		if (boDef == null)
			return null;

		// A null version is passed to the table lookup here.
		BoTablePo boTable = boTableRepository().getByDefCode(code, null);
		if (boTable == null)
			return null;

		return getDataObjectModel(boDef, boTable, bizId);
	}

	/**
	 * 获取业务对象数据。
	 * 
	 * @param boDef
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		}
		// The model is built empty from the definition first, and the table data is then set on it
		// as JSON text.
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
		String data = null;

		boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId()); // 是否多租户

		if (isTenant) { //多租户
			// The auth check here uses the definition's data source alias, while the existence
			// check uses the table's alias.
			String alias = boDef.getDsAlias();
			boolean isAuth = TenantDatasourceUtil.isAuth(alias);
			Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
			if (isTenant && isJdbctemplate && isAuth) {
				data = getJdbcData(boTable, bizId);
			} else {
				data = getData(boTable, bizId);
			}
		} else { // 物理表数据方式
			data = getData(boTable, bizId);
		}
		dataObject.setData(data);

		// The model version is taken from a "version" entry inside the loaded data, 0 when absent
		// or when no row was found.
		int version = getDataVersion(data);
		dataObject.setVersion(version); // 版本

		return dataObject;
	}

	/**
	 * 判断业务对象数据是否存在。
	 * 
	 * @param boTable
	 * @param bizId
	 * @return
	 */
	private boolean hasDataObjectModel(BoTablePo boTable, String bizId) {
		if (BeanUtils.isEmpty(boTable)) {
			return false;
		}
		return hasData(boTable, bizId);
	}

	/**
	 * 获取实例数据对象模型数据。
	 * 
	 * @param code
	 * @param version
	 * @param bizId
	 * @return
	 */
	private DataObjectModel getInstanceDataObjectModel(String code, Integer version, String bizId) {
		BoInstancePo po = this.get(bizId);

		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (boDef == null)
			return null;

		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());
		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}

	/**
	 * 判断实例数据是否存在。
	 * 
	 * @param code
	 * @param version
	 * @param bizId
	 * @return
	 */
	private boolean hasInstanceDataObjectModel(String code, Integer version, String bizId) {
		// Filters on the instance id only and limits the query to one row, then counts through the
		// DAO statement named "hasData".
		QueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("id", bizId, bizId, QueryOP.EQUAL);
		queryFilter.setPageLimitOne();
		// Any non-null result from that statement is treated as existence.
		Integer hasData = boInstanceQueryDao().countByQueryFilter("hasData", queryFilter);
		return hasData != null;
	}


	@Override
	public void executeControlTransfer(DataObjectModel model) {
		// A null model fails here with the must-not-be-null error text and code.
		Assert.notNull(model, StateEnum.ERROR_DATAOBJECTMODEL_MUST_NOT_NULL.getText(), StateEnum.ERROR_DATAOBJECTMODEL_MUST_NOT_NULL.getCode());
		// Models with control transfer switched off are left untouched.
		if(!model.isControlTransferEnabled()){
			return;
		}
		FormAndDataTemplateOptimizeUtil.formControlTransfer(model);
	}

	/**
	 * Same as the versioned lookup, except that table mode reads through the named data source
	 * alias; instance mode ignores the alias.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version, String alias) {
		if (StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)) {
			return null;
		}
		DataObjectModel dataObject = null;
		if ("table".equals(saveMode)) {
			dataObject = getDBDataObjectModel(code, version, bizId, alias);
		} else if ("instance".equals(saveMode)) {
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}
		if (BeanUtils.isNotEmpty(dataObject) && !dataObject.isEmpty()) {
			dataObject.setId(bizId);// 主键ID
		}
		return dataObject;
	}

	/**
	 * 获取指定数据源下的物理表数据对象模型数据。
	 *
	 * @param code
	 * @param version
	 * @param bizId
	 * @param alias
	 * @return
	 */
	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId, String alias) {
		// Same lookups as the version-only table read; the alias is only applied once both
		// definition and table are found.
		if (StringUtil.isEmpty(code) || BeanUtils.isEmpty(version) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		BoDefPo boDef = boDefRepository().getByCode(code, version);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository().getByDefCode(code, version);
		if (boTable == null) {
			return null;
		}

		return getDataObjectModel(boDef, boTable, bizId, alias);
	}

	/**
	 * 在指定数据源下获取业务对象数据。
	 *
	 * @param boDef
	 * @param boTable
	 * @param bizId
	 * @param alias
	 * @return
	 */
	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId, String alias) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		}
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
		try {
			// The database type is looked up for the alias so DbContextHolder can route the reads
			// and queries below to that source.
			String dbType = idataSource().getDbType(alias);
			// Binding the alias also makes createCacheType key cached rows by this alias instead
			// of the table's own.
			DbContextHolder.setDataSource(alias,dbType);
			String data = null;
			boolean isTenant = TenantUtil.isTenantEnabled()
					&& !"-999".equals(TenantContext.getCurrentTenantId());

			if (isTenant) {
				// The tenant auth check uses the alias passed in by the caller rather than the one
				// stored on the definition or table.
				boolean isAuth = TenantDatasourceUtil.isAuth(alias);
				Boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
				if (isTenant && isJdbctemplate && isAuth) {
					data = getJdbcData(boTable, bizId);
				} else {
					data = getData(boTable, bizId);
				}
			} else {
				data = getData(boTable, bizId);
			}
			dataObject.setData(data);

			int version = getDataVersion(data);
			dataObject.setVersion(version); // 版本
		} finally {
			// Always clears the thread's data source binding, even when a read throws, so later
			// work on the thread falls back to its default routing.
			DbContextHolder.clearDataSource();
		}
		return dataObject;
	}
}
