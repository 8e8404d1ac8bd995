/*
 * Persists and removes business-object form data in one of three ways, chosen by a save-mode
 * string: as rows in the generated physical tables, as records in the instance table through the
 * inherited create, update and delete, or both. A table save runs formatFormData, which returns
 * the auto-number aliases it used, then createSaveBoData2TableSql, which resolves the table, trims
 * columns, decides add or upd and groups the generated SQL by statement text, then execute.
 * Deletes load each id's current row, turn it into del or del_logic SQL and merge the result into
 * one ordered map. Strategies from BusinessObjectDataStrategyFactory get before, after and failure
 * callbacks around execution, and failed saves hand their reserved auto numbers back through
 * recoverAutoNumbers. Keys touched by an update or delete are evicted from the "ibps.bo" cache
 * when caching is open.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.BoInstanceBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.BusinessObjectDataStrategy;
import com.lc.ibps.base.bo.strategy.BusinessObjectDataStrategyFactory;
import com.lc.ibps.base.bo.strategy.FormDataExecutorStrategyFactory;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.identifier.api.IIdentifierService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 实体定义例化 领域模型类
 */
@SuppressWarnings("unchecked")
@Service
@Transactional
public class BoInstance extends AbstractDomain<String, BoInstancePo> {

	private static final long serialVersionUID = -1127483334642594841L;

	private static final Logger logger = LoggerFactory.getLogger(BoInstance.class);

	@Resource
	@Lazy
	private BoInstanceDao boInstanceDao;
	@Resource
	@Lazy
	private BoInstanceQueryDao boInstanceQueryDao;

	@Resource
	@Lazy
	protected BoInstanceRepository boInstanceRepository;

	@Resource
	@Lazy
	protected BoTableRepository boTableRepository;

	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;

	/**
	 * Used only by recoverAutoNumbers, to hand back auto numbers reserved while the form data was
	 * formatted.
	 */
	@Resource
	@Lazy
	private IIdentifierService identityService;

	/**
	 * Builds the SqlMapVo lists for every insert, update and delete. Each build is wrapped between
	 * setMybatisNamedParamter and removeMybatisNamedParamter, with the remove in a finally block,
	 * so the named-parameter setting lasts for one generation only.
	 */
	@Resource
	@Lazy
	protected PhysicalTableDataHandler physicalTableDataHandler;
	@Resource
	@Lazy
	private MybatisTemplateProvider mybatisTemplateProvider;
	@Override
	protected void init() {
	}

	/**
	 * 返回业务对象类。
	 */
	public Class<BoInstancePo> getPoClass() {
		return BoInstancePo.class;
	}

	/**
	 * 数据访问类。
	 */
	protected IDao<String, BoInstancePo> getInternalDao() {
		// The inherited create, update and deleteByIds that the instance-mode paths call go
		// through this DAO.
		return boInstanceDao;
	}

	@Override
	protected IQueryDao<String, BoInstancePo> getInternalQueryDao() {
		return boInstanceQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Keys evicted by this class, both entity keys and the "table."-prefixed keys removed in
		// evict, live under this cache name.
		return "ibps.bo";
	}

	/**
	 * 通过Ibatis的模板功能，执行数据库操作
	 * 
	 * 可以是单个执行，可以是多个执行
	 * 
	 * @param sqls
	 */
	public void execute(String action, DataObjectModel model, Map<String, List<Object[]>> sqls, Map<String, Object> params) {
		// The strategy is chosen by the action string, so the callbacks fit the operation. If
		// anything fails, including the cache eviction below, failure is called and the same
		// exception is rethrown.
		BusinessObjectDataStrategy strategy = BusinessObjectDataStrategyFactory.get(action);
		String[] ids = null;
		// 保存到数据库之前
		try {
			strategy.before(model);
			execute(sqls);
			strategy.after(model);
			// Eviction runs only for "remove" or "removeLogic", only when params is non-empty and
			// only when caching is open. The entry "ids" must then hold a String[], because it is
			// cast and iterated directly.
			if (("remove".equals(action) || "removeLogic".equals(action)) && BeanUtils.isNotEmpty(params) && isCacheOpenning()) {
				ids = (String[]) params.get("ids");
				for (String id : ids) {
					getCache().evict(getCacheName(), getPKString(id));
				}
			}
		} catch (Exception e) {
			strategy.failure(model, e);
			throw e;
		}
	}

	/**
	 * The upload strategy is given the whole model list and a null single model, in contrast to
	 * the per-model calls made elsewhere.
	 */
	public void executeUpload(List<DataObjectModel> models, Map<String, List<Object[]>> sqls) {
		// 实例一个"保存附件"的策略类
		BusinessObjectDataStrategy strategy = BusinessObjectDataStrategyFactory.get(BusinessObjectDataStrategyFactory.SAVE_UPLOAD);
		// 保存到数据库之前
		try {
			strategy.before(null, models);
			execute(sqls);
			strategy.after(null, models);
		} catch (Exception e) {
			strategy.failure(null, e, models);
			throw e;
		}
	}

	/**
	 * 通过Ibatis的模板功能，执行数据库操作
	 * 
	 * 可以是单个执行，可以是多个执行
	 * 
	 * @param sqls
	 */
	public void execute(Map<String, List<Object[]>> sqls) {
		if (logger.isDebugEnabled()) {
			logger.debug("sqls => {}", sqls);
		}
		// The map's key is the SQL text and its value is one Object[] of parameters per execution.
		// A statement with two arrays therefore runs twice.
		mybatisTemplateProvider.execute(sqls);
	}

	/**
	 * 保存自定义表单数据("供开发者直接调用的业务数据保存方法！")
	 * <pre>
	 * BoInstanceService boInstanceService = AppUtil.getBean(BoInstanceService.class);
	 * //取得业务数据
	 * JSONObject json = JSONObject.parseObject(boData);
	 * //构造业务对象数据模型
	 * DataObjectModel dataObj = DataObjectModelBuilder.newDataObjectModel(json);
	 * //构造业务对象数据模型的扩展属性
	 * dataObj.setTenantId("");
	 * dataObj.setCurUserId("");
	 * dataObj.setOptIp("");
	 * //保存"表单"数据
	 * boInstanceService.saveDataObjectModel("", dataObj);
	 * //或
	 * DataObjectModel dataObj1 =...
	 * DataObjectModel dataObj2 =...
	 * //保存"表单"数据
	 * boInstanceService.saveDataObjectModel("", dataObj1, dataObj2);
	 * </pre>
	 * @param saveMode ：接受下面的值：<br>
	 *            instance：按照boInst格式保存（保存到T_BO_BODEF_INST表）<br>
	 *            table：按照外部字段 +JSON格式保存（保存到实际对应业务表中）<br>
	 *            all：两者表都进行保存（保存到T_BO_BODEF_INST表和实际对应业务表中）<br>
	 * @param dataObjects 数据对象模型（可以是多个DataObjectModel对象）
	 */
	public void saveDataObjectModel(final String saveMode, DataObjectModel... dataObjects) {
		for (DataObjectModel dataObject : dataObjects) {
			saveDataObjectModel(saveMode, dataObject);
		}
	}

	/**
	 * 保存自定义表单数据("供开发者直接调用的业务数据保存方法！")
	 * <pre>
	 * BoInstanceService boInstanceService = AppUtil.getBean(BoInstanceService.class);
	 * //取得业务数据
	 * JSONObject json = JSONObject.parseObject(boData);
	 * //构造业务对象数据模型
	 * DataObjectModel dataObj = DataObjectModelBuilder.newDataObjectModel(json);
	 * //构造业务对象数据模型的扩展属性
	 * dataObj.setTenantId("");
	 * dataObj.setCurUserId("");
	 * dataObj.setOptIp("");
	 * //保存"表单"数据
	 * boInstanceService.saveDataObjectModel("", dataObj);
	 * </pre>
	 * @param dataObject 数据对象模型
	 */
	public BoResultVo saveDataObjectModel(final String saveMode, DataObjectModel dataObject) {
		BoResultVo boResult = null;

		// A null or empty data object returns null without touching any table.
		if (BeanUtils.isEmpty(dataObject)) {
			return boResult;
		}

		if ("table".equalsIgnoreCase(saveMode)) {
			boResult = saveBoData2Table(dataObject);
		} else if ("instance".equalsIgnoreCase(saveMode)) {
			boResult = saveBoData2Instance(dataObject);
		} else if ("all".equalsIgnoreCase(saveMode)) {
			// 先保存到业务表
			boResult = saveBoData2Table(dataObject);
			// 再保存到实例化数据
			boResult = saveBoData2Instance(dataObject);
			boResult.setSaveMode(saveMode);
		}
		// This runs for every non-empty data object, whatever the mode, and its return value is
		// discarded.
		FormDataExecutorStrategyFactory.get().isOpenEsSyncOnline(dataObject.getFormOptions());
		return boResult;
	}

	/**
	 * 获取需要创建的SQL（第一个参数会返回需要回退的自身值，第二个参数是要创建的SQL列表）
	 *
	 * @param saveMode
	 * @param dataObject
	 * @return
	 */
	public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(final String saveMode, DataObjectModel dataObject) {
		if (BeanUtils.isEmpty(dataObject)) {
			return null;
		}

		// Formatting the form data first means the returned alias list is available to roll back
		// auto numbers if the SQL later fails.
		List<String> list = formatFormData(dataObject);
		Pair<SqlMapVo, Map<String, List<Object[]>>> second = createSaveBoData2TableSql(list, dataObject);

		return Pair.of(list, second);
	}

	/**
	 * 保存表单数据到业务表中
	 * 
	 * @param dataObject
	 *            传入的JSON对象
	 */
	private BoResultVo saveBoData2Table(DataObjectModel dataObject) {
		BoResultVo boResult = new BoResultVo();
		boResult.setSaveMode("table");

		List<String> list = formatFormData(dataObject);

		Pair<SqlMapVo, Map<String, List<Object[]>>> pair = createSaveBoData2TableSql(list, dataObject);

		// Unlike the public saveBoData2Table, this path gives the strategy no failure callback.
		// Only auto-number recovery inside the inner call happens on error.
		BusinessObjectDataStrategy strategy = BusinessObjectDataStrategyFactory.get(BusinessObjectDataStrategyFactory.SAVE);
		try {
			strategy.before(dataObject);
			if (BeanUtils.isNotEmpty(pair)) {
				saveBoData2Table(list, pair.getSecond());
			}
			strategy.after(dataObject);
		} catch (Exception e) {
			throw e;
		}
		// When no SQL was generated, the pair is null, so op falls back to "add" and the result id
		// falls back to the data object's own id.
		boResult.setOp( BeanUtils.isNotEmpty(pair) ? pair.getFirst().getOp() : "add");
		boResult.setResultId( BeanUtils.isNotEmpty(pair) ? pair.getFirst().getMainKey(): dataObject.getId());
		boResult.setBoDef(dataObject.getBoDef());
		boResult.setDataObject(dataObject);
		return boResult;
	}

	public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list, DataObjectModel dataObject) {
		try {
			// 取得表——字段信息
			BoTablePo boTable = null;
			Map<String, Object> instDataMap = dataObject.instData2Map();
			// 通过表单定义ID获取到“业务对象定义”
			BoDefPo boDef = dataObject.getBoDef();
			if (logger.isDebugEnabled()) {
				logger.debug("datasource => {}", DbContextHolder.getDataSource());
			}
			// The repository's update flag is set only for this one lookup and is cleared right
			// after it, so later calls on the same repository are unaffected.
			boTableRepository.setForUpdate();
			boTable = boTableRepository.getByDefCode(boDef.getCode(), boDef.getVersion());
			boTableRepository.removeForUpdate();
			// A missing physical table for this definition code and version is an error rather
			// than a silent no-op.
			if (BeanUtils.isEmpty(boTable)) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
			}
			// 过滤多余的字段
			filterTableColumn(boTable, boDef);

			// 获取主表——主键字段
			String pkColumn = parsePkColumn(boTable);

			// 通过主键取得主键所在字段
			String pkCol = StringUtil.build(boDef.getCode(), ".", pkColumn);
			String id = dataObject.getString(pkCol);
			if (logger.isDebugEnabled()) {
				logger.debug("sql create id = {}, data = {}", id, instDataMap);
			}

			List<SqlMapVo> sqlMaps = null;
			String action = "add";
			Map<String, Object> extAttr = new HashMap<String, Object>();
			extAttr.put("tenantId", dataObject.getTenantId());
			extAttr.put("userId", dataObject.getCurUserId());
			extAttr.put("ip", dataObject.getOptIp());
			extAttr.put("version", dataObject.getVersion());// 版本
			// 数据状态
			extAttr.put("dataStatus", dataObject.getDataStatus());
			// The action is chosen in three ways. A blank key means "add", and dataObject.getId()
			// is written into the main-table map, which is created if missing. An explicit
			// operationMode of add or update wins next. Otherwise the table is checked: for key
			// "42", an existing row gives "upd" and no row keeps "add".
			if (StringUtil.isBlank(id)) {
				// 主键没有传进来，认为是新增数据
				Map<String, Object> map = (Map<String, Object>) instDataMap.get(boDef.getCode());
				if (BeanUtils.isEmpty(map)) {
					map = new HashMap<String, Object>();
					instDataMap.put(boDef.getCode(), map);
				}
				map.put(pkColumn, dataObject.getId());
				TransactionHelper.addTransactionData(getCacheName(), getPKString(dataObject.getId()));
			} else {
				// 根据“数据对象”的操作模式确定是否是新增或编辑，如果不存在，根据主键值去判断
				String operationMode = dataObject.getOperationMode();
				if ("add".equalsIgnoreCase(operationMode)) {// 新增
					action = "add";
				} else if ("update".equalsIgnoreCase(operationMode)) {// 编辑
					action = "upd";
				} else {// 如果操作方式不存在，那么通过主键以及主表名称查找到对象
					TransactionHelper.addTransactionData(getCacheName(), getPKString(id));
					boolean hasData = boInstanceRepository.hasData("table", id, boDef.getCode(), boDef.getVersion());
					if (hasData) {
						action = "upd";
					}
				}
			}
			physicalTableDataHandler.setMybatisNamedParamter();
			// 生成SQL—MAP
			sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, action, extAttr);
			// When no SQL maps are produced, null is returned, and callers treat that as nothing
			// to execute.
			if (!BeanUtils.isNotEmpty(sqlMaps)) {
				return null;
			}
			SqlMapVo mainVo = null;
			// The LinkedHashMap keeps statements in the order they are first generated. Maps that
			// share identical SQL text are merged into one entry: for example, two child rows with
			// the same insert become one key with two parameter arrays. The merged list is the
			// first SqlMapVo's own params list, extended in place.
			Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);
			for (SqlMapVo sqlMap : sqlMaps) {
				if (sqlMap.isMain()) {
					sqlMap.setOp(action);
					mainVo = sqlMap;
				}
				if (logger.isDebugEnabled()) {
					logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
				}

				String pk = sqlMap.getMainKey();
				// 如果是编辑操作，从缓存中清除旧数据
				if ("upd".equals(action) && isCacheOpenning() && StringUtil.isNotBlank(pk)) {
					if (sqlMap.isMain()) {
						sqlMap.setOp("upd");
					}
					getCache().evict(getCacheName(), getPKString(pk));
					if (logger.isDebugEnabled()) {
						logger.debug("<==Caching==> Evicting <{}> data from cache...", pk);
					}
				}

				List<Object[]> params = sqls.get(sqlMap.getSql());
				if (BeanUtils.isEmpty(params)) {
					params = sqlMap.getParams();
				} else {
					params.addAll(sqlMap.getParams());
				}
				sqls.put(sqlMap.getSql(), params);
			}
			// The main map's key is written back as the data object's id, and the data is
			// re-serialised from instDataMap, which by now holds any primary key added for a new
			// row.
			if (BeanUtils.isNotEmpty(mainVo)) {// 生成的主键写回数据对象
				dataObject.setId(mainVo.getMainKey());
				dataObject.setData(JacksonUtil.toJsonString(instDataMap));
			}
			return Pair.of(mainVo, sqls);
		} catch (Exception e) {
			throw e;
		} finally {
			physicalTableDataHandler.removeMybatisNamedParamter();
		}
	}

	/**
	 * 获取“主键”所在的列
	 * 
	 * @param boTable
	 * @return
	 */
	protected String parsePkColumn(BoTablePo boTable) {
		if (BeanUtils.isEmpty(boTable)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_TABLE_DEFINED_NULL.getCode(), StateEnum.ERROR_FORM_BO_TABLE_DEFINED_NULL.getText());
		}
		List<Column> pks = boTable.getPrimayKey();
		if (BeanUtils.isEmpty(pks)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PRIMARY_KEY_ATTRIBUTE_NULL.getCode(), StateEnum.ERROR_FORM_BO_PRIMARY_KEY_ATTRIBUTE_NULL.getText());
		}

		// Only the first primary-key column is used, even if the table declares several.
		return pks.get(0).getAttrCode();
	}

	/**
	 * 保存到业务表
	 * 
	 * @param sqls
	 */
	public void saveBoData2Table(DataObjectModel model, List<String> list, Map<String, List<Object[]>> sqls) {
		BusinessObjectDataStrategy strategy = BusinessObjectDataStrategyFactory.get(BusinessObjectDataStrategyFactory.SAVE);
		try {
			strategy.before(model);// 之前
			execute(sqls);
			strategy.after(model);// 之后
		} catch (Exception e) {
			// 业务数据保存前的还原
			recoverAutoNumbers(list);
			strategy.failure(model, e);// 失败
			throw e;
		}
	}

	/**
	 * 保存到业务表
	 * 
	 * @param sqls
	 */
	public void saveBoData2Table(List<String> list, Map<String, List<Object[]>> sqls) {
		try {
			execute(sqls);
		} catch (Exception e) {
			// 业务数据保存前的还原
			recoverAutoNumbers(list);
			throw e;
		}
	}

	/**
	 * 格式化表单数据
	 * 
	 * @param dataObject
	 */
	public List<String> formatFormData(DataObjectModel dataObject) {
		// Returns the auto-number aliases used while formatting; the save paths keep them for
		// recovery on failure.
		return FormDataExecutorStrategyFactory.get().execute(dataObject);
	}

	/**
	 * 保存到去业务实例表
	 * 
	 * @param dataObject
	 */
	private BoResultVo saveBoData2Instance(DataObjectModel dataObject) {
		BoResultVo boResult = new BoResultVo();
		boResult.setSaveMode("instance");

		// 设置默认值
		String defId = dataObject.getDefId();
		// 通过表单定义ID获取到“业务对象定义”
		BoDefPo boDef = dataObject.getBoDef();

		// The definition id falls back to the BO definition's id. If both are empty, saving is
		// refused, because an instance record needs a published definition.
		if (BeanUtils.isEmpty(defId)) {
			defId = boDef.getId();
			if (BeanUtils.isEmpty(defId)) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_BEFORE_SAVING_DATAOBJECT_PUBLISH_BODEF.getCode(), StateEnum.ERROR_FORM_BO_BEFORE_SAVING_DATAOBJECT_PUBLISH_BODEF.getText());
			}
			dataObject.setDefId(defId);
		}

		// This call sits outside the try, so a failure during formatting triggers no auto-number
		// recovery.
		List<String> list = formatFormData(dataObject);
		try {
			String instanceId = dataObject.getId();
			BoInstancePo instance = null;
			// A missing id means a new record: an id comes from UniqueIdUtil and the create time
			// is set to now. With an id present, the stored record decides between create and
			// update.
			if (BeanUtils.isEmpty(instanceId)) {
				instanceId = UniqueIdUtil.getId();
				dataObject.setId(instanceId);
				dataObject.setCreateTime(new Date());

				instance = BoInstanceBuilder.build(dataObject);
				// 创建一条新数据
				create(instance);
				boResult.setAction("add");
			} else {
				instance = BoInstanceBuilder.build(dataObject);
				BoInstancePo data = boInstanceRepository.get(instanceId);
				if (BeanUtils.isEmpty(data)) {
					// 创建一条新数据
					create(instance);
					boResult.setAction("add");
				} else {
					// When the rebuilt instance lacks its creator or create time, both are copied
					// from the stored record, so an update does not blank them.
					if (instance.getCreateTime() == null){
						instance.setCreateTime(data.getCreateTime());
					}
					if (instance.getCreateBy() == null){
						instance.setCreateBy(data.getCreateBy());
					}
					update(instance);
					boResult.setAction("upd");
				}
			}
		} catch (Exception e) {
			recoverAutoNumbers(list);
			throw e;
		}
		boResult.setResultId(dataObject.getId());
		boResult.setBoDef(boDef);
		boResult.setDataObject(dataObject);
		return boResult;
	}

	protected void recoverAutoNumbers(List<String> list) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// Aliases are recovered in list order. The first unsuccessful result throws
		// NotRequiredI18nException with that result's state and cause, and any later aliases are
		// left unrecovered.
		for (String identity : list) {
			APIResult<?> result = identityService.recoverByAlias(identity);
			if (!result.isSuccess()) {
				throw new NotRequiredI18nException(result.getState(), result.getCause());
			}
		}
	}

	/**
	 * 过滤多余的字段
	 * 
	 * @param boTable
	 * @param boDef
	 */
	protected void filterTableColumn(BoTablePo boTable, BoDefPo boDef) {
		if (BeanUtils.isEmpty(boTable) || BeanUtils.isEmpty(boDef)) {
			return;
		}
		// Columns whose attribute code matches no attribute of the definition are removed in place
		// through the iterator, so the table object passed in is changed for the caller.
		List<Column> colList = boTable.getColumnList();
		List<BoAttributePo> attrList = boDef.getAttrList();
		Column col = null;
		Iterator<Column> ite = colList.iterator();
		// 循环所有的字段
		while (ite.hasNext()) {
			col = ite.next();
			if (!isExsit(attrList, col)) {
				ite.remove();
			}
		}

		// 子表处理
		// 2，处理子表信息（需要过滤子表）
		List<BoDefPo> subDefList = boDef.getSubDefList();
		if (BeanUtils.isNotEmpty(subDefList)) {
			String profix = "";
			BoTablePo subBoTable = null;
			String subTableName = null;
			for (BoDefPo defPo : subDefList) {
				profix = "";
				// Child tables of a definition not of type OUT are looked up with a prefix taken
				// from "business.table.profix", defaulting to "T_". For example, child code "item"
				// becomes "T_item". OUT definitions use the bare code. A child table that is not
				// found is skipped by the empty check at the top of the recursive call.
				if (!BoType.OUT.getValue().equals(defPo.getBoType())) {
					profix = AppUtil.getProperty("business.table.profix", "T_", true);
				}
				subTableName = StringUtil.build(profix, defPo.getCode());
				subBoTable = boTable.getSubTableByName(subTableName);
				filterTableColumn(subBoTable, defPo);
			}
		}
	}

	/**
	 * 是否存在
	 * 
	 * @param attrList
	 * @param col
	 * @return
	 */
	private boolean isExsit(List<BoAttributePo> attrList, Column col) {
		for (BoAttributePo attr : attrList) {
			// This is a linear scan comparing attribute codes to the column's attribute code. It
			// calls equals on attr.getCode(), so each attribute needs a non-null code.
			if (attr.getCode().equals(col.getAttrCode())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除业务对象数据（供开发者使用）
	 * <pre>
	 * BoInstanceService boInstanceService = AppUtil.getBean(BoInstanceService.class);
	 * boInstanceService.removeDataObject("", defCode, version, ids);
	 * </pre>
	 * @param saveMode：接受下面的值：<br>
	 *            instance：删除instance格式（T_BO_BODEF_INST表）的业务数据<br>
	 *            table：删除外部字段+JSON格式（实际对应业务表中）的业务数据<br>
	 *            all：以上两者都进行删除业务数据（T_BO_BODEF_INST表和实际对应业务表中）<br>
	 * @param code 业务定义编码
	 * @param version 业务定义版本号
	 * @param ids 主键ID
	 */
	public void removeDataObject(String saveMode, String code, Integer version, String[] ids) {
		// The mode is matched ignoring case, as in saveDataObjectModel. "instance" only calls the
		// inherited deleteByIds, and "all" clears the physical table before the instance records.
		if ("table".equalsIgnoreCase(saveMode)) {// 删除JSON格式的业务数据（外部字段）
			removeBoDataFromTable(code, version, ids);
		} else if ("instance".equalsIgnoreCase(saveMode)) {// 删除instance格式的业务数据（T_BO_BODEF_INST）
			deleteByIds(ids);
		} else if ("all".equalsIgnoreCase(saveMode)) {// table和instance都删除
			removeBoDataFromTable(code, version, ids);
			deleteByIds(ids);
		}
	}

	public Map<String, List<Object[]>> createRemoveDataObjectSql( final String saveMode, String code, Integer version, String[] ids) {
		// Always builds the physical-table delete SQL, with the same version default of 1.
		return createRemoveBoDataFromTableSql(code, version, ids);
	}

	/**
	 * 逻辑删除业务对象数据（供开发者使用）
	 * <pre>
	 * BoInstanceService boInstanceService = AppUtil.getBean(BoInstanceService.class);
	 * boInstanceService.removeDataObjectByLogic("", defCode, version, ids);
	 * </pre>
	 * @param saveMode 保存模式
	 * @param code 业务定义编码
	 * @param version 业务定义版本号
	 * @param ids 主键ID
	 */
	public void removeDataObjectByLogic(String saveMode, String code, Integer version, String[] ids, boolean isOpenEsSyncOnline) {
		// Builds "del_logic" SQL for every id and runs it at once, with no strategy callbacks.
		Map<String, List<Object[]>> sqls = createRemoveDataObjectByLogicSql(saveMode, code, version, ids, isOpenEsSyncOnline);
		execute(sqls);
	}

	public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(final String saveMode,String code, Integer version, String[] ids, boolean isOpenEsSyncOnline){
		return createRemoveBoDataFromTableByLogicSql(code, version, ids);
	}

	/**
	 * 批量从业务表中删除业务数据
	 * 
	 * @param code
	 *            实体定义编码
	 * @param version
	 *            版本
	 * @param ids
	 *            主键ID
	 */
	private void removeBoDataFromTable(String code, Integer version, String[] ids) {
		// A null or empty version defaults to 1 before the table is resolved.
		if (BeanUtils.isEmpty(version)) {
			version = 1;
		}
		BoTablePo boTable = getBoTable(code, version);
		removeBoDataFromTable(code, version, ids, boTable);
	}

	private Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String code, Integer version, String[] ids) {
		if (BeanUtils.isEmpty(version)) {
			version = 1;
		}
		BoTablePo boTable = getBoTable(code, version);
		return createRemoveBoDataFromTableSql(code, version, ids, boTable);
	}

	/**
	 * 批量从业务表中删除业务数据
	 *
	 * @param code
	 *            实体定义编码
	 * @param version
	 *            版本
	 * @param ids
	 *            主键ID
	 */
	private void removeBoDataFromTable(String code, Integer version, String[] ids, BoTablePo boTable) {
		removeBoDataFromTableInner("del", code, version, ids, boTable);
	}

	private Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String code, Integer version, String[] ids, BoTablePo boTable) {
		return createRemoveBoDataFromTableSql("del", code, version, ids, boTable);
	}

	private Map<String, List<Object[]>> createRemoveBoDataFromTableByLogicSql(String code, Integer version, String[] ids) {
		if (BeanUtils.isEmpty(version)) {
			version = 1;
		}
		BoTablePo boTable = getBoTable(code, version);
		return createRemoveBoDataFromTableByLogicSql(code, version, ids, boTable);
	}

	private Map<String, List<Object[]>> createRemoveBoDataFromTableByLogicSql(String code, Integer version, String[] ids, BoTablePo boTable) {
		return createRemoveBoDataFromTableSql("del_logic", code, version, ids, boTable);
	}

	protected Map<String, List<Object[]>> createRemoveBoDataFromTableSql(String saveDatabaseMode, String code, Integer version, String[] ids, BoTablePo boTable) {
		DataObjectModel dataObject = null;
		Map<String, Object> instDataMap = null;

		Map<String, Object> extAttr = new HashMap<String, Object>();
		// Only the current user id is passed as extra data for delete generation, unlike saves,
		// which also pass tenant, IP, version and data status.
		extAttr.put("userId", ContextUtil.getCurrentUserId());
		Map<String, List<Object[]>> sqls = new LinkedHashMap<String, List<Object[]>>(16);

		// Each key's current row is loaded first, so the delete SQL can cover the child rows it
		// holds. The repository's update flag is set only around that single read.
		for (String pk : ids) {
			TransactionHelper.addTransactionData(getCacheName(), getPKString(pk));
			boInstanceRepository.setForUpdate();
			dataObject = boInstanceRepository.getDataObjectModel("table", pk, code, version);
			boInstanceRepository.removeForUpdate();
			instDataMap = dataObject.instData2Map();

			List<SqlMapVo> sqlMaps = new ArrayList<SqlMapVo>();
			try {
				physicalTableDataHandler.setMybatisNamedParamter();
				sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, saveDatabaseMode, extAttr);
			} finally {
				physicalTableDataHandler.removeMybatisNamedParamter();
			}
			// 执行
			if (!BeanUtils.isEmpty(sqlMaps)) {
				for (SqlMapVo sqlMap : sqlMaps) {
					if (logger.isDebugEnabled()) {
						logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
					}
					String sqlpk = sqlMap.getMainKey();
					// Every generated map with a main key evicts that key when caching is open,
					// whatever the delete mode.
					if (isCacheOpenning() && StringUtil.isNotBlank(sqlpk)) {
						getCache().evict(getCacheName(), getPKString(sqlpk));
						if (logger.isDebugEnabled()) {
							logger.debug("<==Caching==> Evicting <{}> data from cache...", sqlpk);
						}
					}

					// Statements are merged by SQL text in the same way as on save, so one delete
					// statement carries the parameter arrays of every id and child row.
					List<Object[]> params = sqls.get(sqlMap.getSql());
					if (BeanUtils.isEmpty(params)) {
						params = sqlMap.getParams();
					} else {
						params.addAll(sqlMap.getParams());
					}
					sqls.put(sqlMap.getSql(), params);
				}
			}
		}
		return sqls;
	}

	private void removeBoDataFromTableInner(String saveDatabaseMode, String code, Integer version, String[] ids, BoTablePo boTable) {
		try {
			Map<String, List<Object[]>> sqls = createRemoveBoDataFromTableSql(saveDatabaseMode, code, version, ids, boTable);
			execute(sqls);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取BO表对象
	 * 
	 * @param code
	 * @param version
	 * @return
	 */
	protected BoTablePo getBoTable(String code, Integer version) {
		// The update flag is scoped to this one lookup, as in createSaveBoData2TableSql. A missing
		// table throws instead of returning null.
		boTableRepository.setForUpdate();
		BoTablePo boTable = boTableRepository.getByDefCode(code, version);
		boTableRepository.removeForUpdate();
		if (BeanUtils.isEmpty(boTable)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getCode(), StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED.getText());
		}
		return boTable;
	}

	/**
	 * 失效实体缓存
	 */
	@Override
	public void evict(final String pk) {
		// 清除实体的缓存。
		super.evict(pk);

		// 清除表缓存。
		super.evict(StringUtil.build("table.", pk));
	}

	
}
