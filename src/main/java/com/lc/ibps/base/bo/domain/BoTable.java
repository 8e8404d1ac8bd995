/*
 * Keeps an object model's stored table definitions (tables, columns, attribute-to-column mappings
 * and parent/sub-table relations) in line with the model and with the physical database tables.
 * save converts a BoDefPo into a BoTablePo tree and passes it to handleTable, which writes the
 * definition records (create or update, chosen by whether the id already exists) and then creates
 * or alters the physical table, recursing into sub tables. sync only updates the root's definition
 * records and sends each sub table through handleTable. Columns are matched by name into add,
 * update and delete sets; physical columns are only added or altered, never dropped. Repository
 * reads that feed writes are bracketed by setForUpdate and removeForUpdate, and most failures
 * surface as BaseException.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：对象模型表 表定义 领域模型对象
 * </pre>
 */
@Service
@Transactional
public class BoTable extends AbstractDomain<String, BoTablePo> {

	private static final long serialVersionUID = -750167347299512324L;

	/**
	 * 日志对象
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(BoTable.class);

	// Dao对象
	private BoTableDao boTableDao;
	// QueryDao对象
	private BoTableQueryDao boTableQueryDao;
	// repository
	private BoTableRepository boTableRepository;
	// repository
	private BoColumnRepository boColumnRepository;
	// repository
	private BoAttrColumnRepository boAttrColumnRepository;
	// 表操作
	private ITableOperator tableOperator;
	// 表元数据
	private ITableMeta tableMeta;

	@Resource
	@Lazy
	private BoTableRel boTableRel;
	@Resource
	@Lazy
	private BoColumn boColumn;
	@Resource
	@Lazy
	private BoAttrColumn boAttrColumn;

	/**
	 * Nothing to set up here, because every DAO, repository and table helper is fetched on demand
	 * by the accessors below.
	 */
	@Override
	protected void init() {

	}

	/**
	 * Fetches the DAO from the application context on first call and caches it in the field; each
	 * accessor below works the same way.
	 */
	private BoTableDao boTableDao() {
		if (boTableDao == null) {
			boTableDao = AppUtil.getBean(BoTableDao.class);
		}
		return boTableDao;
	}

	private BoTableQueryDao boTableQueryDao() {
		if (boTableQueryDao == null) {
			boTableQueryDao = AppUtil.getBean(BoTableQueryDao.class);
		}
		return boTableQueryDao;
	}

	private BoTableRepository boTableRepository() {
		if (boTableRepository == null) {
			boTableRepository = AppUtil.getBean(BoTableRepository.class);
		}
		return boTableRepository;
	}

	private BoColumnRepository boColumnRepository() {
		if (boColumnRepository == null) {
			boColumnRepository = AppUtil.getBean(BoColumnRepository.class);
		}
		return boColumnRepository;
	}

	private BoAttrColumnRepository boAttrColumnRepository() {
		if (boAttrColumnRepository == null) {
			boAttrColumnRepository = AppUtil.getBean(BoAttrColumnRepository.class);
		}
		return boAttrColumnRepository;
	}

	private ITableOperator tableOperator() {
		if (tableOperator == null) {
			tableOperator = AppUtil.getBean(ITableOperator.class);
		}
		return tableOperator;
	}

	private ITableMeta tableMeta() {
		if (tableMeta == null) {
			tableMeta = AppUtil.getBean(ITableMeta.class);
		}
		return tableMeta;
	}

	@Override
	public Class<BoTablePo> getPoClass() {
		return BoTablePo.class;
	}

	@Override
	protected IDao<String, BoTablePo> getInternalDao() {
		return boTableDao();
	}

	@Override
	protected IQueryDao<String, BoTablePo> getInternalQueryDao() {
		return boTableQueryDao();
	}

	@Override
	protected Function<String, BoTablePo> getInternalFunctionGet() {
		// Builds a new getter on each call that reads through the repository by id, registers it
		// with setFunctionGet, and returns it.
		Function<String, BoTablePo> functionGet = new Function<String, BoTablePo>() {
			public BoTablePo apply(String t) {
				return boTableRepository().getById(t);
			}
		};
		setFunctionGet(functionGet);
		return functionGet;
	}

	/**
	 * 缓存名称
	 * @return
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * 保存对象模型
	 * @param boDefPo
	 * @return void
	 */
	public void save(BoDefPo boDefPo) {
		// The conversion runs between setForUpdate and removeForUpdate; the other repository reads
		// here whose results lead to writes use the same bracketing.
		boTableRepository().setForUpdate();

		BoTablePo boTable = boTableRepository().convertBoTable(boDefPo);

		boTableRepository().removeForUpdate();

		// Writes both the definition records and the physical table for the converted tree.
		handleTable(boTable);
	}

	/**
	 * 同步对象模型的数据表结构
	 * @param boDefPo
	 * @return void
	 */
	public void sync(BoDefPo boDefPo) {
		boTableRepository().setForUpdate();

		BoTablePo boTable = boTableRepository().convertBoTable(boDefPo);

		boTableRepository().removeForUpdate();

		// Unlike save, the root table's physical structure is not touched; only sub tables reach
		// the physical step, through handleTable.
		sync(boTable);
	}

	/**
	 * 处理数据表及物理表的更新
	 * @param boTable 
	 * @return BoTablePo
	 */
	private BoTablePo sync(BoTablePo boTable) {
		try {
			// 处理数据表的更新
			syncBoTable(boTable);
			return boTable;
		} catch (Exception e) {
			// Any exception, including a BaseException raised deeper, is rewrapped as
			// ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION, with the cause's message formatted into the
			// text.
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getText(), e.getMessage()), e, e.getMessage());
		}
	}

	/**
	 * 处理数据表的更新
	 * <pre>同步把对象模型转表定义信息保存到数据表中，作为数据表的画面结构信息。
	 * 1、处理表
	 * 2、处理表字段
	 * 3、处理表之间的关系
	 * </pre>
	 *
	 * @param boTable
	 */
	private void syncBoTable(BoTablePo boTable) {
		// 1、更新表
		update(boTable);

		// 2、处理字段
		List<BoColumnPo> oldColumnList = boColumnRepository().findByTableId(boTable.getId());
		// caculateAttibutes changes the lists it is given: matched entries are removed from
		// oldColumnList, and in its second pass entries can be removed from this new list.
		List<BoColumnPo> newColumnList = boTable.getBoColumnList();
		// 返回的结果应为3个List的map
		Map<String, List<BoColumnPo>> returnMap = caculateAttibutes(newColumnList, oldColumnList);
		// 2.1 增加表属性
		handleAddAttibute(returnMap.get("add"), boTable);
		// 2.2 更新表属性
		handleUpdateAttribute(returnMap.get("update"), boTable);
		// 2.3 删除表属性，此处字段数据无用，仅将字段配置记录删除
		handleDeleteAttribute(returnMap.get("delete"), boTable);

		// 3、处理表关系 
		List<BoTablePo> subTableList = boTable.getSubTableList();
		// With no sub tables the method returns before deleteByPath, so existing relation rows for
		// this path are kept.
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		// 3.1 清空原来老的表关系
		boTableRel.deleteByPath(boTable.getPath());
		// 3.2 保存表关系
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		// Each sub table is fully handled (definition and physical) before its relation row is
		// built; all relation rows are inserted in one batch after the loop.
		for (BoTablePo subTable : subTableList) {

			this.handleTable(subTable);

			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());
			boTableRelPos.add(tableRelPo);
		}
		boTableRel.createBatch(boTableRelPos);
	}

	/**
	 * 处理数据表及物理表
	 * @param boTable 
	 * @return BoTablePo
	 */
	private BoTablePo handleTable(BoTablePo boTable) {
		// Definition records are written before the physical step. null is passed as the old
		// table, so physical column metadata is read from the database.
		try {
			// 1、处理数据表
			handleBoTable(boTable);
			// 2、处理物理表
			handlePhysicalTable(boTable, null);
			return boTable;
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getText(), e.getMessage()), e, e.getMessage());
		}
	}

	/**
	 * 处理数据表
	 * <pre>判断该表是否存在
	 *      A、没有存在就新增
	 *      B、已存在就修改
	 * </pre>
	 *
	 * @param boTable
	 */
	private void handleBoTable(BoTablePo boTable) {
		// Existence of a row with this id decides between create and update; this is also how the
		// sub tables in the tree are dispatched.
		boTableRepository().setForUpdate();

		BoTablePo po = boTableRepository().get(boTable.getId());

		boTableRepository().removeForUpdate();

		if (BeanUtils.isEmpty(po)) {
			// 1、新增加表
			createBoTable(boTable);
		} else {
			// 2、处理表
			updateBoTable(boTable);
		}
	}

	/**
	 * 新增数据表
	 *
	 * @param boTable
	 */
	private void createBoTable(BoTablePo boTable) {
		// 1、保存表信息
		boTable.setCreateTime(new Date());
		// The creation time is set just before the insert, overwriting any value carried in from
		// the conversion.
		create(boTable);
		// 2、保存字段信息
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		createBoColumn(boColumnList, boTable);
		// 3、对子表进行处理
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		// 表关系
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		for (BoTablePo subTable : subTableList) {

			// Unlike updateBoTable, sub tables here receive only their definition records; their
			// physical tables are reached by the recursion in handlePhysicalTable started from the
			// root.
			this.handleBoTable(subTable);

			// 把子表的关系加入到List中，最后一次保存
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());
			boTableRelPos.add(tableRelPo);
		}
		// 保存子表关系
		boTableRel.createBatch(boTableRelPos);
	}

	/**
	 * 新增数据表字段
	 *
	 * @param boColumnList
	 * @param boTable
	 */
	private void createBoColumn(List<BoColumnPo> boColumnList, BoTablePo boTable) {
		// An empty or missing list writes nothing and also skips the attribute mapping lookup.
		if (BeanUtils.isEmpty(boColumnList)) {
			return;
		}

		List<BoAttrColumnPo> datas = null;

		boAttrColumnRepository().setForUpdate();

		// Mappings are loaded once, using the first column's defId, so every column in the list is
		// matched against that single definition's mappings.
		datas = boAttrColumnRepository().findByDefId(boColumnList.get(0).getDefId());

		boAttrColumnRepository().removeForUpdate();

		List<BoAttrColumnPo> boAttrColumnList = new ArrayList<BoAttrColumnPo>();
		// 进行属性与字段的匹配
		for (BoColumnPo column : boColumnList) {
			// 进行字段的保存
			String columnId = UniqueIdUtil.getId();
			// Each column gets a fresh id, replacing any id it carried in.
			column.setId(columnId);
			column.setTableId(boTable.getId());
			// 属性于字段的匹配关系
			BoAttrColumnPo boAttrColumnPo = match(column.getName(), datas);
			// match throws when a column has no mapping. Because both batch writes come after the
			// loop, a failure here writes no column rows from this call.
			boAttrColumnPo.setTableId(boTable.getId());
			boAttrColumnList.add(boAttrColumnPo);
		}
		boColumn.createBatch(boColumnList);

		// The matched mapping rows are updated to point at this table's id.
		boAttrColumn.updateBatch(boAttrColumnList);
	}

	/**
	 * 按字段名查找对应的属性字段映射
	 *
	 * @param fieldName
	 * @param datas
	 * @return
	 */
	private BoAttrColumnPo match(String fieldName, List<BoAttrColumnPo> datas) {
		// Linear search with an exact, case-sensitive comparison of the column name against the
		// mapping's field name; the first match wins, and no match throws
		// ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG.
		for (BoAttrColumnPo data : datas) {
			if (fieldName.equals(data.getFieldName())) {
				return data;
			}
		}
		throw new BaseException(StateEnum.ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG.getCode(), StateEnum.ERROR_FORM_BO_ATTRIBUTE_MAPPING_DATA_CONFIG.getText());
	}

	/**
	 * 更新数据表
	 *
	 * @param boTable
	 */
	private void updateBoTable(BoTablePo boTable) {
		// 1、表更新
		update(boTable);
		// 2、处理字段
		List<BoColumnPo> oldColumnList = boColumnRepository().findByTableId(boTable.getId());
		// Same column diff as in syncBoTable: stored rows are compared against the converted
		// columns of this table.
		List<BoColumnPo> newColumnList = boTable.getBoColumnList();
		// 返回的结果应为3个List的map
		Map<String, List<BoColumnPo>> returnMap = caculateAttibutes(newColumnList, oldColumnList);
		// 2.1 增加表属性
		handleAddAttibute(returnMap.get("add"), boTable);
		// 2.2 更新表属性
		handleUpdateAttribute(returnMap.get("update"), boTable);
		// 2.3 删除表属性
		handleDeleteAttribute(returnMap.get("delete"), boTable);
		// 3、处理子表
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		// 3.1清空原来老的表关系
		boTableRel.deleteByPath(boTable.getPath());
		// 3.2 处理子表
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		for (BoTablePo subTable : subTableList) {

			// Here each sub table goes through handleTable, so its physical table is processed
			// immediately, and again later when handlePhysicalTable recurses from the root.
			this.handleTable(subTable);

			// 把子表的关系加入到List中，最后一次保存
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());
			boTableRelPos.add(tableRelPo);
		}
		// 批量关系数据
		boTableRel.createBatch(boTableRelPos);
	}

	/**
	 * 区分字段哪些是需要增加的，哪些是需要修改的，哪些是需要删除的
	 *
	 * @param newColumnList
	 * @param oldColumnList
	 * @return
	 */
	private Map<String, List<BoColumnPo>> caculateAttibutes(List<BoColumnPo> newColumnList, List<BoColumnPo> oldColumnList) {
		// add-row = newcolumnList - oldcolumnList
		// update-row = newcolumnList交集oldcolumnList
		// delete-row = oldcolumnList - newcolumnList

		List<BoColumnPo> addColumnList = new ArrayList<BoColumnPo>();
		List<BoColumnPo> updColumnList = new ArrayList<BoColumnPo>();
		List<BoColumnPo> delColumnList = new ArrayList<BoColumnPo>();
		Map<String, List<BoColumnPo>> resultMap = new HashMap<String, List<BoColumnPo>>();

		// Names are matched ignoring case. A matched new column takes the old row's id and table
		// id so the update hits the existing row, and the old entry is removed so it can match
		// only once. Example: old [A, B] and new [a, C] gives update [a with A's id], add [C], and
		// leaves old [B].
		for (BoColumnPo newColumn : newColumnList) {
			boolean mark = true;
			for (int i = 0; i < oldColumnList.size(); i++) {
				BoColumnPo oldColumn = oldColumnList.get(i);
				// 通过名字匹配
				if (newColumn.getName().equalsIgnoreCase(oldColumn.getName())) {
					mark = false;
					// 放入过滤后的新字段列表
					newColumn.setId(oldColumn.getId()); // 设置id，用于更新
					newColumn.setTableId(oldColumn.getTableId());
					updColumnList.add(newColumn);
					// 删除oldColumnList中的字段
					oldColumnList.remove(i);
					break;
				}
			}
			if (mark) {
				// 未匹配到的新字段放到add列表中
				addColumnList.add(newColumn);
			}
		}

		// The add and update lists are final at this point; the loop below only builds the delete
		// list.
		resultMap.put("add", addColumnList);
		resultMap.put("update", updColumnList);

		// Old columns left after the first pass normally match nothing and go to delete. A
		// leftover duplicate old name can still match a new entry, which is then removed from the
		// caller's new list.
		for (BoColumnPo oldColumn : oldColumnList) {
			boolean mark = true;
			for (int i = 0; i < newColumnList.size(); i++) {
				BoColumnPo newColumn = newColumnList.get(i);
				// 通过名字匹配
				if (newColumn.getName().equalsIgnoreCase(oldColumn.getName())) {
					mark = false;
					newColumnList.remove(i);
					break;
				}
			}
			if (mark) {
				// 未匹配到的旧字段放到delete列表中
				delColumnList.add(oldColumn);
			}
		}
		// 将删除的字段表加入返回值中
		resultMap.put("delete", delColumnList);
		// All three keys are always present, with empty lists rather than null, so callers can
		// read them without null checks.
		return resultMap;
	}

	/**
	 * 新增字段解析
	 *
	 * @param list
	 */
	private void handleAddAttibute(List<BoColumnPo> list, BoTablePo boTable) {
		// Added columns take the same path as a new table's columns: fresh ids plus mapping
		// updates.
		createBoColumn(list, boTable);
	}

	/**
	 * 更新字段解析
	 *
	 * @param list
	 */
	private void handleUpdateAttribute(List<BoColumnPo> list, BoTablePo boTable) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<BoAttrColumnPo> datas = null;

		boAttrColumnRepository().setForUpdate();

		// As in createBoColumn, only the first column's defId is used to load mappings for the
		// whole list.
		datas = boAttrColumnRepository().findByDefId(list.get(0).getDefId());

		boAttrColumnRepository().removeForUpdate();

		List<BoAttrColumnPo> boAttrColumnPos = new ArrayList<BoAttrColumnPo>();
		// 进行属性与字段的匹配
		for (BoColumnPo column : list) {
			BoAttrColumnPo boAttrColumnPo = match(column.getName(), datas);
			boAttrColumnPo.setTableId(boTable.getId());
			boAttrColumnPos.add(boAttrColumnPo);
		}
		// Column rows are updated using the ids copied from the old rows in caculateAttibutes.
		boColumn.updateBatch(list);

		boAttrColumn.updateBatch(boAttrColumnPos);
	}

	/**
	 * 删除字段解析
	 *
	 * @param list
	 */
	private void handleDeleteAttribute(List<BoColumnPo> list, BoTablePo boTable) {
		// Only the column definition rows are deleted, one call each; handlePhysicalColumn never
		// drops physical columns, so the database column and its data remain.
		for (BoColumnPo column : list) {
			boColumn.delete(column.getId());
		}
	}

	/**
	 * 保存对象模型中转换后的表定义的表结构到物理表
	 *<pre>
	 *逻辑：
		1、判断该表配置是否是外部数据表
	 *    A、外部数据表不处理本表，只处理其子表
	 *    B、物理表存在，就修改；不存在，就新增
	 *    C、处理字段(处理物理表的字段)
	 *    D、处理子表
	 *</pre>
	 * @param boTable boTable的表对象
	 * @param oldBoTable 原表对象，为空时从数据库读取字段元数据
	 * @return BoTablePo 处理后的表对象，外部数据表返回null
	 */
	private BoTablePo handlePhysicalTable(BoTablePo boTable, BoTablePo oldBoTable) throws SQLException {
		// 1、判断该表是否是外部数据表
		if ("Y".equals(boTable.getIsExternal())) {
			// 处理子表
			for (BoTablePo subBoTable : boTable.getSubTableList()) {
				// An external table is never created or altered itself, but its sub tables are
				// still processed, each with no old definition.
				handlePhysicalTable(subBoTable, null);
			}
			// null marks an external table; the normal path returns the table passed in.
			return null;
		}

		String tableName = boTable.getName();
		// Existence is checked by table name only; an existing table is altered, a missing one is
		// created.
		if (tableMeta().isTableExist(tableName)) { // 判断数据库中是否已存在该表
			// 修改表
			String comment = boTable.getComment();
			// 当描述非空的时候才更改
			if (StringUtil.isNotEmpty(comment)) {
				// An empty comment leaves the existing table comment unchanged rather than
				// clearing it.
				tableOperator().updateTableComment(tableName, comment);
			}
			// 更新字段
			handlePhysicalColumn(boTable, oldBoTable);

		} else {// 新增表
			// A new table is created from the full definition, so no column diff or type check
			// runs for it.
			tableOperator().createTable(boTable);
		}
		// 处理子表
		List<BoTablePo> subTableList = boTable.getSubTableList();
		for (BoTablePo subTable : subTableList) {
			BoTablePo oldSubTable = null;
			// When an old tree is given, the old sub table is found by name. Otherwise null is
			// passed on, which makes handlePhysicalColumn read metadata from the database;
			// handleTable always starts with null.
			if (BeanUtils.isNotEmpty(oldBoTable)) {
				oldSubTable = oldBoTable.getSubTableByName(subTable.getName());
			}
			handlePhysicalTable(subTable, oldSubTable);
		}
		return boTable;
	}

	/**
	 * 处理物理表字段
	 *<pre>
	 *1、对从对象模型表定义转换过来的表结构和原物理表的字段区分哪些是需要增加的，
	 *哪些是需要修改的
	 *2、并依据上一步的结果集进行对字段的操作
	 *3、对删除的字段，暂时预留，不删除
	 *</pre>
	 * @param boTable boTable的表对象
	 * @return void
	 * @throws SQLException
	 */
	private void handlePhysicalColumn(BoTablePo boTable, BoTablePo oldBoTable) throws SQLException {
		String tableName = boTable.getName();
		// A blank alias falls back to the default data source; the resolved database type steers
		// the type normalisation in compare.
		String dsAlias = (StringUtils.isNotBlank(boTable.getDsAlias())) ? boTable.getDsAlias() : DataSourceUtil.getDefaultDsAlias();
		String dbtype = DbUtil.getDBtypeByAliases(dsAlias);
		List<Column> newColumnList = boTable.getColumnList();
		List<Column> oldColumnList = null;
		// 1、获取旧有表和字段的元数据
		if (oldBoTable == null) {
			// Without an old definition, the live column metadata of the existing table is the
			// baseline.
			oldColumnList = tableMeta().getColumnsByTableName(tableName);
		} else {
			oldColumnList = oldBoTable.getColumnList();
		}
		// 2、分割新表的字段集合为增加、更新两个数据集
		Map<String, List<Column>> returnMap = caculatePhysicalColumns(newColumnList, oldColumnList, dbtype);
		// 3、增加字段解析
		handleAddPhysicalColumn(returnMap.get("add"), tableName);
		// 4、更新字段
		handleUpdatePhysicalColumn(returnMap.get("update"), tableName);
	}

	/**
	 * 更新物理表字段
	 *
	 * @param list
	 * @param tableName
	 */
	private void handleUpdatePhysicalColumn(List<Column> list, String tableName) throws SQLException {
		// An empty update list issues no DDL.
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (Column column : list) {
			// The names are taken from the new columns and handed over alongside the columns, in
			// the same order.
			names.add(column.getName());
		}
		tableOperator().updateColumnBatch(tableName, names, list);
	}

	/**
	 * 新增物理表字段
	 *
	 * @param list
	 * @param tableName
	 */
	private void handleAddPhysicalColumn(List<Column> list, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// The list arrives with primary key columns first, as ordered by caculatePhysicalColumns.
		tableOperator().addColumnBatch(tableName, list);
	}
	
	/**
	 * 比较新表和原表的结构
	 *
	 * @param newColumnList
	 * @param oldColumnList
	 * @param dbtype 
	 * @return
	 */
	private Map<String, List<Column>> caculatePhysicalColumns(List<Column> newColumnList, List<Column> oldColumnList, String dbtype) {
		// add-row = newcolumnList - oldcolumnList
		// update-row = newcolumnList交集oldcolumnList
		List<Column> addColumnList = new ArrayList<Column>();
		List<Column> updColumnList = new ArrayList<Column>();
		Map<String, List<Column>> resultMap = new HashMap<String, List<Column>>();
		// With no old columns, every new column is added as is, without type or length checks.
		if (BeanUtils.isEmpty(oldColumnList)) {
			addColumnList.addAll(newColumnList);
		} else {
			// key是属性，或是字段
			Map<String, Column> columnMap = new HashMap<String, Column>();
			for (Column column : oldColumnList) {
				// Each old column is indexed twice: by upper-cased name and by its attribute code
				// as given. Example: old F_AGE with code age gives keys F_AGE and age, so a new
				// column F_YEARS with code age is found through age and treated as a rename.
				columnMap.put(column.getName().toUpperCase(), column);
				if (StringUtil.isNotBlank(column.getAttrCode())) {
					columnMap.put(column.getAttrCode(), column);
				}
			}
			for (Column newColumn : newColumnList) {
				boolean markAdd = true;
				// compareWithOldColumn returns false once an old column is found, and adds the
				// column to the update list only if something changed.
				markAdd = compareWithOldColumn(columnMap, dbtype, updColumnList, newColumn, markAdd);
				if (markAdd) {
					addColumnList.add(newColumn);
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("add column {} default value is {}.", newColumn.getName(), newColumn.getDefaultValue());
					}
				}
			}
		}
		// 主键字段排在前面，先处理主键
		List<Column> pkColumn = new ArrayList<Column>();
		List<Column> notPkColumn = new ArrayList<Column>();
		// Primary key columns are moved to the front, keeping the relative order otherwise.
		// Example: [name, id(pk), age] becomes [id, name, age].
		for (Column column : addColumnList) {
			if ("Y".equals(column.getIsPk())) {
				pkColumn.add(column);
			} else {
				notPkColumn.add(column);
			}
		}
		pkColumn.addAll(notPkColumn);
		addColumnList = pkColumn;

		pkColumn = new ArrayList<Column>();
		notPkColumn = new ArrayList<Column>();
		// Update entries are the new columns themselves, so each finds itself by id in
		// newColumnList. Those flagged as primary key move to the front. All columns here must be
		// BoColumnPo, or the casts fail.
		updLoop: for (Column column : updColumnList) {
			BoColumnPo upColumn = (BoColumnPo) column;
			BoColumnPo tempColumn = null;
			for (Column newColumn : newColumnList) {
				tempColumn = (BoColumnPo) newColumn;
				if (upColumn.getId().equals(tempColumn.getId()) && "Y".equals(upColumn.getIsPk())) {
					pkColumn.add(column);
					continue updLoop;
				}
			}
			notPkColumn.add(column);
		}
		pkColumn.addAll(notPkColumn);
		updColumnList = pkColumn;

		resultMap.put("add", addColumnList);
		resultMap.put("update", updColumnList);
		return resultMap;
	}

	private boolean compareWithOldColumn(Map<String, Column> columnMap, String dbtype, List<Column> updColumnList, Column newColumn, boolean markAdd) {
		// The attribute code is tried first. The upper-cased name is the fallback, used when the
		// code is missing or unknown.
		Column oldColumn = BeanUtils.isEmpty(columnMap.get(newColumn.getAttrCode())) ? columnMap.get(newColumn.getName().toUpperCase()) : columnMap.get(newColumn.getAttrCode());
		if (BeanUtils.isNotEmpty(oldColumn)) {
			markAdd = false;
			compare(dbtype, updColumnList, newColumn, oldColumn);
		}
		return markAdd;
	}

	/**
	 * 比较新表和原表的字段
	 * 只验证字段的改变属性（类型、方式(null or not null)、长度、索引、描述），有变化的字段加入更新列表
	 */
	private void compare(String dbtype, List<Column> updColumnList, Column newColumn, Column oldColumn) {
		boolean markUpdate = false;
		// 取得字段类型进行比较
		String oldColType = oldColumn.getColumnType();
		// 日期类型统一按date比较
		if (oldColType.equals("timestamp") || oldColType.equals("datetime")) {
			// timestamp and datetime (exact lower case) are treated as date before the type
			// comparison.
			oldColType = "date";
		}
		
		// An empty type from the data source falls back to the current database type.
		dbtype = StringUtil.isNotEmpty(dbtype) ? dbtype : DbUtil.getCurDBtype();
		// 潜规则，在postgres时，表结构中number则改成numeric，clob则为blob
		if(dbtype.equals("postgres")){
			if(oldColType.equals("numeric")){
				oldColType = "number";
			}
			if(oldColType.equals("blob")){
				oldColType = "clob";
			}
		}
		
		// 比较字段数据类型
		if (!newColumn.getColumnType().equalsIgnoreCase(oldColType)) {
			// 字段类型不能改变
			throw new BaseException(StateEnum.ERROR_FORM_BO_CACHE_FIELD_TYPE.getCode(), String.format(
					StateEnum.ERROR_FORM_BO_CACHE_FIELD_TYPE.getText(), newColumn.getAttrCode(), newColumn.getName(), oldColType, newColumn.getColumnType()), 
					newColumn.getAttrCode(), newColumn.getName(), oldColType, newColumn.getColumnType());
		}

		// 1、pk判断
		if (!newColumn.getIsPk().equals(oldColumn.getIsPk())) {
			// A primary key flag change marks the column for update with isPkChange set, and a
			// column that becomes a key is forced to not null.
			markUpdate = true;
			newColumn.setIsPkChange("Y");// 设置主键标识
			if ("Y".equals(newColumn.getIsPk())) {
				// 主键字段不允许为空
				newColumn.setIsNull("N");
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} pk change.", newColumn.getName());
				LOGGER.debug("old column isPk {} .", oldColumn.getIsPk());
				LOGGER.debug("new column isPk {} .", newColumn.getIsPk());
			}
		}

		// 2、是否重命名
		if (isUpdateColumnName(newColumn, oldColumn)) {
			markUpdate = true;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} rename.", newColumn.getName());
				LOGGER.debug("old column {} .", oldColumn.getName());
				LOGGER.debug("new column {} .", newColumn.getName());
			}
		}

		// 3、是否改表字段描述
		if (isUpdateColumnComment(newColumn, oldColumn)) {
			markUpdate = true;
			// The column comment is replaced with the model description so the update writes the
			// new text.
			newColumn.setComment(((BoColumnPo) newColumn).getDesc());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} modify comment.", newColumn.getName());
				LOGGER.debug("old column {} .", oldColumn.getComment());
				LOGGER.debug("new column {} .", newColumn.getComment());
			}
		}

		// 4、是否由为空/不为空改成不为空/为空
		if (isUpdateNullOrNotNullForOracle(newColumn, oldColumn)) {
			// setUpdateNull tells the table operator that nullability must be rewritten for this
			// column.
			newColumn.setUpdateNull(true);
			markUpdate = true;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} update to null or not null.", newColumn.getName());
				LOGGER.debug("old column {} isNull={}.", oldColumn.getName(), oldColumn.getIsNull());
				LOGGER.debug("new column {} isNull={}.", newColumn.getName(), newColumn.getIsNull());
			}
		}

		// 5、是否增加了整型的长度或小数的位数
		if (isUpdateDecimal(newColumn, oldColumn)) {
			markUpdate = true;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} ==> update charlen or intlen or decimaillen.", newColumn.getName());
				LOGGER.debug("old column {} ==> charlen {}, intlen {}, decimaillen {}.", oldColumn.getName(), oldColumn.getCharLen(), oldColumn.getIntLen(), oldColumn.getDecimalLen());
				LOGGER.debug("new column {} ==> charlen {}, intlen {}, decimaillen {}.", newColumn.getName(), newColumn.getCharLen(), newColumn.getIntLen(), newColumn.getDecimalLen());
			}
		}

		// 6、默认值是否不同
		if (isUpdateDefaultValue(newColumn, oldColumn)) {
			markUpdate = true;
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} update default value.", newColumn.getName());
				LOGGER.debug("old column {} default value is {}.", oldColumn.getName(), oldColumn.getDefaultValue());
				LOGGER.debug("new column {} default value is {}.", newColumn.getName(), newColumn.getDefaultValue());
			}
		}
		// 7、不是主键的，判断是否有索引
		if (isUpdateIndex(newColumn, oldColumn)) {
			markUpdate = true;
			// isIndexChange marks the column so the operator adds or drops its index.
			newColumn.setIsIndexChange("Y"); // 设置索引改变
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("column {} update index.", newColumn.getName());
				LOGGER.debug("old column {} index is {}.", oldColumn.getName(), oldColumn.getIsIndex());
				LOGGER.debug("new column {} index is {}.", newColumn.getName(), newColumn.getIsIndex());
			}
		}

		// Columns with no detected change are dropped here and produce no DDL.
		if (markUpdate) {
			updColumnList.add(newColumn);
		}
	}

	/**
	 * 是否改表列名称
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateColumnName(Column newColumn, Column oldColumn) {
		// A rename is only detected for columns explicitly flagged "N" for both key and foreign
		// key; names are compared ignoring case.
		return "N".equals(newColumn.getIsPk()) && "N".equals(newColumn.getIsFk()) && !newColumn.getName().equalsIgnoreCase(oldColumn.getName());
	}

	/**
	 * 是否由为空/不为空改成不为空/为空的字段
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateNullOrNotNullForOracle(Column newColumn, Column oldColumn) {
		String oldColumnNull = oldColumn.getIsNull();
		String newColumnNull = newColumn.getIsNull();
		String isFk = newColumn.getIsFk();
		String isPk = newColumn.getIsPk();
		// 主键与外键不修改为空/不为空
		if ("Y".equalsIgnoreCase(isPk) || "Y".equalsIgnoreCase(isFk)) {
			// Key and foreign key columns never get a nullability change.
			return false;
		} else {
			// Returns false only when the new flag is non-blank, equals the old one ignoring case,
			// and both key flags are "N". Example: isPk and isFk both null with isNull Y on both
			// sides still returns true.
			if (StringUtils.isNotBlank(newColumnNull) && newColumnNull.equalsIgnoreCase(oldColumnNull) && "N".equalsIgnoreCase(isPk) && "N".equalsIgnoreCase(isFk)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 增加长度判断
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateDecimal(Column newColumn, Column oldColumn) {
		// 1、如果是clob或blob
		if ((("clob".equals(newColumn.getColumnType())) && "clob".equals((newColumn.getColumnType()))) || (("blob".equals(newColumn.getColumnType())) && "blob".equals(newColumn.getColumnType()))) {
			// Returns false whenever the new column type is exactly clob or blob; the old type is
			// not consulted.
			return false;
		}
		// 2、对空值进行转换处理
		Integer newColumnCharLen = Optional.ofNullable(newColumn.getCharLen()).orElse(new Integer(0));
		Integer oldColumnCharLen = Optional.ofNullable(oldColumn.getCharLen()).orElse(new Integer(0));
		Integer newColumnLen = Optional.ofNullable(newColumn.getIntLen()).orElse(new Integer(0));
		Integer oldColumnLen = Optional.ofNullable(oldColumn.getIntLen()).orElse(new Integer(0));
		Integer newColumnDecimal = Optional.ofNullable(newColumn.getDecimalLen()).orElse(new Integer(0));
		Integer oldColumnDecimal = Optional.ofNullable(oldColumn.getDecimalLen()).orElse(new Integer(0));
		// Missing lengths count as 0. All three equal means no change; all three greater or equal
		// (one larger) means update; any smaller throws ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL.
		// Example: charLen 50 to 100 gives true, 50 to 20 throws.
		if (newColumnCharLen.equals(oldColumnCharLen) && (newColumnCharLen.intValue() == oldColumnCharLen.intValue()) && newColumnLen.equals(oldColumnLen) && (newColumnLen.intValue() == oldColumnLen.intValue()) && newColumnDecimal.equals(oldColumnDecimal) && (newColumnDecimal.intValue() == oldColumnDecimal.intValue())) {
			// 两没有任何变化
			return false;
		} else if (newColumnCharLen.intValue() >= oldColumnCharLen.intValue() && newColumnLen.intValue() >= oldColumnLen.intValue() && newColumnDecimal.intValue() >= oldColumnDecimal.intValue()) {
			return true;
		}
		throw new BaseException(StateEnum.ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL.getCode(), StateEnum.ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL.getText());
	}

	/**
	 * 判断默认值是否相同(String 不好比较)
	 * @param newColumn
	 * @param oldColumn
	 * @return 不同返回true,相反
	 */
	private boolean isUpdateDefaultValue(Column newColumn, Column oldColumn) {
		String newColumnValue = newColumn.getDefaultValue();
		String oldColumnValue = oldColumn.getDefaultValue();
		if (StringUtils.isBlank(oldColumnValue)) {
			oldColumnValue = null;
		}
		if (StringUtils.isBlank(newColumnValue)) {
			newColumnValue = null;
		}
		// Blank values are first turned into null, so the == test only catches both-null. Two
		// equal non-null strings fall through to the last branch and return false. Example: old ""
		// and new null gives false; old "0" and new "1" gives true.
		if (newColumnValue == oldColumnValue) {
			return false;
		} else if (newColumnValue != null && oldColumnValue == null) {
			return true;
		} else if (newColumnValue == null && oldColumnValue != null) {
			return true;
		} else if (newColumnValue != null && oldColumnValue != null && !newColumnValue.equals(oldColumnValue)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断是否有索引改变
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateIndex(Column newColumn, Column oldColumn) {
		// 主键字段没有索引，因此进行不处理；即主键字段，不进行回收和修改索引
		if ("Y".equals(newColumn.getIsPk()) && "Y".equals(oldColumn.getIsPk())) {
			// A column that is a key both before and after is skipped; if only one side is a key,
			// the index flags are compared.
			return false;
		}

		String newColumnIndex = newColumn.getIsIndex();
		if (StringUtils.isBlank(newColumnIndex)) {
			// A blank index flag counts as "N" on either side, so blank versus N is not a change.
			newColumnIndex = "N";
		}

		String oldColumnIndex = oldColumn.getIsIndex();
		if (StringUtils.isBlank(oldColumnIndex)) {
			oldColumnIndex = "N";
		}

		return !(newColumnIndex.equals(oldColumnIndex));
	}

	/**
	 * 是否更改注释
	 * @param newColumn
	 * @param oldColumn
	 * @return
	 */
	private boolean isUpdateColumnComment(Column newColumn, Column oldColumn) {
		// newColumn must be a BoColumnPo, since the model description is read from it. An empty
		// description over an existing comment counts as a change that clears the comment;
		// otherwise a case-only difference is not a change.
		BoColumnPo po = (BoColumnPo) newColumn;

		if (StringUtil.isEmpty(po.getDesc()) && StringUtil.isNotEmpty(oldColumn.getComment())) {// 已存在但界面为空时
			return true;
		} else if (StringUtil.isEmpty(po.getDesc()) && StringUtil.isEmpty(oldColumn.getComment())) {
			return false;
		} else {
			return !po.getDesc().equalsIgnoreCase(oldColumn.getComment());
		}
	}

	/**
	 * 从数据库同步表结构
	 * @param boTable
	 * @return void
	 */
	public void saveFromDB(BoTablePo boTable) {
		// 保存转表定义信息到boTable表中
		handleTableFromDB(boTable);
	}

	/**
	 * Only the definition records are written here; no physical table is created or altered.
	 */
	private BoTablePo handleTableFromDB(BoTablePo boTable) {
		try {
			// 1、处理数据表
			this.handleBoTable(boTable);
			return boTable;
		} catch (Exception e) {
			// Failures are rewrapped with the same ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION code
			// used by handleTable.
			throw new BaseException(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_PHYSICAL_TABLE_OPERATION.getText(), e.getMessage()), e, e.getMessage());
		}
	}
	
	@Override
	public void deleteInternal(String id){
		// An unknown id is a silent no-op.
		BoTablePo po = boTableRepository().get(id);
		if(BeanUtils.isEmpty(po)){
			return;
		}
		// 删除字段及表关系
		boColumn.deleteByTableId(po.getId());
		// Column rows and relation rows where this table is the parent are removed before the
		// table record itself.
		boTableRel.deleteByParentId(po.getId());
		super.deleteInternal(po.getId());
	}

	/**
	 * <pre> 
	 * 描述：删除物理表
	 * </pre>
	 * @param id
	 */
	public void deletePhysicalTable(String id) {
		BoTablePo po = boTableRepository().get(id);

		if (BeanUtils.isEmpty(po)) {
			return;
		}

		// The alias is read only to fill the error message below.
		String dsAlias = po.getDsAlias();

		// 判断是否是外部数据源，如果是就抛异常，不删除相应的物理表
		if ("Y".equalsIgnoreCase(po.getIsExternal())) {
			// A table from an external data source is refused with an exception rather than
			// skipped.
			throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE.getCode(), String.format(StateEnum.ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE.getText(), dsAlias), dsAlias);
		}

		String tableName = po.getName();
		// 判断是否是系统表，如果是就抛异常，不删除相应的物理表
		if (isSysTable(tableName)) {
			// Names with a reserved system prefix are refused in the same way.
			throw new BaseException(StateEnum.ERROR_FORM_BO_SYSTEM_TABLE_DELETED.getCode(), String.format(StateEnum.ERROR_FORM_BO_SYSTEM_TABLE_DELETED.getText(), tableName), tableName);
		}

		try {
			tableOperator().dropTable(tableName);
		} catch (SQLException e) {
			// The SQLException is formatted into the message through its string form and kept as
			// the cause.
			throw new BaseException(StateEnum.ERROR_FORM_BO_DELETE_PHYSICAL_TABLE.getCode(), String.format(StateEnum.ERROR_FORM_BO_DELETE_PHYSICAL_TABLE.getText(), e), e);
		}
	}

	/**
	 * 是否是系统表
	 *
	 * @param tableName
	 * @return boolean
	 */
	private boolean isSysTable(String tableName) {
		// The check is by upper-cased prefix only. Example: "act_ru_task" gives ACT_RU_TASK and is
		// a system table; "images" gives IMAGES, which also starts with IM.
		tableName = tableName.toUpperCase();
		if (tableName.startsWith("IBPS") || tableName.startsWith("IM") || tableName.startsWith("ACT") || tableName.startsWith("QRTZ")) {
			return true;
		}
		return false;
	}

	/**
	 * <pre> 
	 * 描述：删除对象及物理表
	 * </pre>
	 * 
	 * @param id
	 */
	public void deleteWithPhysicalTable(String id) {
		// 1、删除物理表
		deletePhysicalTable(id);
		// The physical table is dropped before the definition is deleted. An unknown id makes
		// deletePhysicalTable return quietly, and delete still runs.
		delete(id);
	}
}
