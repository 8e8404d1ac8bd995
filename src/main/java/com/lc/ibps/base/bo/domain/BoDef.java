/*
 * Manages business object definitions: saving, versioning, sub-definition links, deletion, XML
 * import and copying. A save chooses between object and external-data definitions and creates,
 * updates or deploys a definition as a new version. Attribute rows and parent/child relation rows
 * are rebuilt each time a definition is written. Three thread-locals hold the save type, whether
 * the save is an object save, and whether table creation is requested; save sets them and clears
 * them in a finally block, and the nested sub-definition logic reads them. Relation paths are
 * dot-joined definition ids, and a repeated segment in a path is rejected as a circular reference.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.api.bo.service.IBoFormService;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.constants.SaveType;
import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.BoDefImpExpVo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.strategy.BoDefIepStrategy;
import com.lc.ibps.base.bo.strategy.impl.XmlBoDefIepStrategy;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

/**
 * Spring service that is both the domain object and the write path for BoDefPo records, which are
 * cached under "ibps.bo".
 */
@Service
public class BoDef extends AbstractDomain<String, BoDefPo> {

	private static final long serialVersionUID = -7237276636373153306L;
	private static final Logger LOGGER = LoggerFactory
			.getLogger(BoDef.class);
	/**
	 * 全部版本删除
	 */
	public static final String DELETE_ALL_VERSION = "all";

	/**
	 * 仅删除当前版本
	 */
	public static final String DELETE_CURR_VERSION = "single";
	/**
	 * Filled on first use by the matching accessor below, which looks the bean up through AppUtil;
	 * call the accessor, not the field, to avoid reading null.
	 */
	private BoDefDao boDefDao;
	private BoDefQueryDao boDefQueryDao;
	private BoDefRelRepository boDefRelRepository;
	private BoDefRepository boDefRepository;
	private BoTableRepository boTableRepository;
	private IBoFormService boFormService;
	private BoDefIepStrategy iepStrategy;

	/**
	 * Sibling domain services are injected lazily, and this class calls them to write tables,
	 * attributes, attribute-column mappings and relations.
	 */
	@Resource
	@Lazy
	private BoTable boTable;
	@Resource
	@Lazy
	private BoAttribute boAttribute;
	@Resource
	@Lazy
	private BoDefRel boDefRel;
	@Resource
	@Lazy
	private BoAttrColumn boAttrColumn;

	/**
	 * Registers uniqueness checking on the code column and uses one existence check for both
	 * inserts and updates, so duplicate codes are rejected unless validation is skipped.
	 */
	@SuppressWarnings({ "serial", "unchecked" })
	@Override
	protected void init() {
		DefaultColumn codeColumn = new DefaultColumn("code", "code_", "编码");
		UniquePropertyValidation codeValidation = new UniquePropertyValidation(this.getClass(),
				codeColumn);
		this.getDao().uniquePropertyValidator().setValidation(codeValidation);
		this.getDao().uniquePropertyValidator().setRepository(boDefRepository());
		// Expects a map whose "data" entry holds the BoDefPo being checked; a missing argument or
		// entry returns a false pair, so nothing counts as a duplicate.
		Function<Object, Pair<Boolean, Object>> existInDBExecution = (object) -> {
			//参数对象为空时，不校验
			if(BeanUtils.isEmpty(object)) {
				return Pair.of(false, "");
			}
			Map<String, Object> map = (Map<String, Object>) object;
			Object obj = map.get("data");
			if(BeanUtils.isEmpty(obj)) {
				return Pair.of(false, "");
			}
			BoDefPo boDefPo = (BoDefPo) obj;
			// The cache is bypassed only around this lookup so that the existence check reads
			// persisted data rather than a cached definition.
			boDefRepository().setSkipCache();
			Pair<Boolean, Object> succ = boDefRepository().isExistsOfPair(boDefPo);
			boDefRepository().removeSkipCache();
			return succ;
		};
		this.getDao().uniquePropertyValidator().setExistInDBExecutionForInsert(existInDBExecution);
		this.getDao().uniquePropertyValidator().setExistInDBExecutionForUpdate(existInDBExecution);
	}

	private BoDefDao boDefDao() {
		if (boDefDao == null) {
			boDefDao = AppUtil.getBean(BoDefDao.class);
		}

		return boDefDao;
	}

	private BoDefQueryDao boDefQueryDao() {
		if (boDefQueryDao == null) {
			boDefQueryDao = AppUtil.getBean(BoDefQueryDao.class);
		}

		return boDefQueryDao;
	}

	private BoDefRelRepository boDefRelRepository() {
		if (boDefRelRepository == null) {
			boDefRelRepository = AppUtil.getBean(BoDefRelRepository.class);
		}

		return boDefRelRepository;
	}

	private BoDefRepository boDefRepository() {
		if (boDefRepository == null) {
			boDefRepository = AppUtil.getBean(BoDefRepository.class);
		}

		return boDefRepository;
	}

	private BoTableRepository boTableRepository() {
		if(boTableRepository == null) {
			boTableRepository = AppUtil.getBean(BoTableRepository.class);
		}

		return boTableRepository;
	}

	private IBoFormService boFormService() {
		if (boFormService == null) {
			boFormService = AppUtil.getBean(IBoFormService.class);
		}

		return boFormService;
	}

	/**
	 * The import/export strategy is fixed to the XML implementation, which is why importBoFile
	 * accepts only files with the XML suffix.
	 */
	private BoDefIepStrategy iepStrategy() {
		if (iepStrategy == null) {
			iepStrategy = AppUtil.getBean(XmlBoDefIepStrategy.class);
		}
		return iepStrategy;
	}

	//类型
	@Override
	public Class<BoDefPo> getPoClass() {
		return BoDefPo.class;
	}

	@Override
	protected IDao<String, BoDefPo> getInternalDao() {
		return boDefDao();
	}

	@Override
	protected IQueryDao<String, BoDefPo> getInternalQueryDao() {
		return boDefQueryDao();
	}

	/**
	 * Builds a loader that resolves a definition by id through the repository and registers it
	 * with the base class on each call before returning it.
	 */
	@Override
	protected Function<String , BoDefPo> getInternalFunctionGet() {
		Function<String , BoDefPo> functionGet = new Function<String , BoDefPo>() {
			@Override
			public BoDefPo apply(String t) {
				return boDefRepository().getByDefId(t);
			}
		};
		setFunctionGet(functionGet);
		return functionGet;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * Thread-locals are set before dispatching because deploy and the sub-definition helpers read
	 * them deep in the recursion; the finally block clears them so a pooled thread never carries a
	 * flag into the next request.
	 */
	@Override
	public void save(BoDefPo boDefPo) {
		try {
			//保存saveType
			saveTypeLocal.set(boDefPo.getSaveType());
			String boType = boDefPo.getBoType();
			if (BoType.OBJECT.getValue().equals(boType)) {
				this.isObjectLocal.set(true);
				// For object definitions the table flag comes from the incoming record, for
				// example "Y" sets true; any other value, including null, sets false.
				isCreateTableLocal.set("Y".equals(boDefPo.getIsCreateTable()));
				saveObject(boDefPo);
			} else if (BoType.OUT.getValue().equals(boType)) {//外部数据
				this.isObjectLocal.set(false);
				// External-data saves mark table creation as already requested, which stops the
				// sub-definition helpers from generating tables a second time.
				this.isCreateTableLocal.set(true);
				saveOut(boDefPo);
			} else {
				LOGGER.warn("Bo type [{}] is not supported.",boType);
			}
			// 同步更新相关表单
			boFormService().updateForm(boDefPo);
		}
		finally {
			saveTypeLocal.remove();
			isObjectLocal.remove();
			isCreateTableLocal.remove();
		}
	}

	/**
	 * For an existing id, fields the caller may not change (creator, version, type, category, main
	 * flag) are taken from the stored record. A deploy then writes a new version, while any other
	 * save type updates in place. A definition with no stored record is created as main version 1.
	 * An external definition's table is regenerated at the end of every call.
	 */
	private void saveOut(BoDefPo po) {
		BoDefPo oldBoDef = null;
		if(po.getId() != null) {
			oldBoDef = boDefRepository().get(po.getId());
		}
		if(oldBoDef != null) {
			po.setIsCreateTable(oldBoDef.getIsCreateTable());
			po.setCreateBy(oldBoDef.getCreateBy());
			po.setVersion(oldBoDef.getVersion());
			po.setBoType(oldBoDef.getBoType());
			po.setTypeId(oldBoDef.getTypeId());

			po.setState(BoState.EXIST.getValue());
			po.setIsMain(oldBoDef.getIsMain());
			po.setPath(po.getId());
			String parentPath = po.getId();
			String tempSaveType = po.getSaveType();
			// Stores the save type again in the thread-local so the sub-definition helpers see the
			// same value that decides the branch below.
			saveTypeLocal.set(tempSaveType);
			// Deploy example: stored id A gets a fresh id B, the path becomes B, and deploy(true,
			// A, B, po) demotes A and saves B as the next version.
			if(SaveType.DEPLOY.value().equals(tempSaveType)) {
				String defId = po.getId();
				po.setId(UniqueIdUtil.getId());
				parentPath = po.getId();
				po.setPath(parentPath);
				deploy(true, defId, parentPath, po);
			}else {
				update(parentPath, po);
			}
		}else {
			po.setId(UniqueIdUtil.getId());
			po.setIsMain("Y");
			po.setState(BoState.EXIST.getValue());
			po.setPath(po.getId());
			create(po.getId(), po);
		}
		genBoTable(po);
	}

	/**
	 * Same flow as saveOut, except that creation time is also preserved and the branch reads the
	 * save type from the thread-local. For an existing definition the table is regenerated only
	 * when the stored record's flag is "Y", because the incoming flag was replaced at the start. A
	 * brand-new object definition is created without a table.
	 */
	private void saveObject(BoDefPo po) {
		BoDefPo oldBoDef = null;
		if(po.getId() != null) {
			oldBoDef = boDefRepository().get(po.getId());
		}
		if(oldBoDef != null) {
			po.setIsCreateTable(oldBoDef.getIsCreateTable());
			po.setCreateBy(oldBoDef.getCreateBy());
			po.setCreateTime(oldBoDef.getCreateTime());
			po.setVersion(oldBoDef.getVersion());
			po.setBoType(oldBoDef.getBoType());
			po.setTypeId(oldBoDef.getTypeId());

			po.setState(BoState.EXIST.getValue());
			po.setIsMain(oldBoDef.getIsMain());
			po.setPath(po.getId());
			String parentPath = po.getId();
			if(SaveType.DEPLOY.value().equals(saveTypeLocal.get())) {
				String defId = po.getId();
				po.setId(UniqueIdUtil.getId());
				parentPath = po.getId();
				po.setPath(parentPath);
				deploy(true, defId, parentPath, po);
			}else {
				 update(parentPath, po);
			}

			if("Y".equals(po.getIsCreateTable())) {
				genBoTable(po);
			}
		}else {
			po.setId(UniqueIdUtil.getId());
			po.setIsMain("Y");
			po.setState(BoState.EXIST.getValue());
			po.setPath(po.getId());
			create(po.getId(), po);
		}
	}

	/**
	 * 生成業務表
	 *
	 * @param boDefPo 業務对象定义po类
	 */
	public void genBoTable(BoDefPo boDefPo) {
		// 生成表
		boTable.save(boDefPo);
		// 更新业务对象已创表
		updateToCreateTable(boDefPo);
	}

	/**
	 * Sets the created-table flag through the base update only, so attributes and relations are
	 * not rewritten. It then recurses into sub-definitions still marked otherwise. For example, a
	 * parent with children flagged "Y" and "N" updates itself and the "N" child only.
	 */
	private void updateToCreateTable(BoDefPo po) {
		this.evict(po.getId());
		po.setIsCreateTable("Y");
		super.updateInternal(po);

		// 同时更新子表的创表标记
		List<BoDefPo> subDefList = po.getSubDefList();
		if(BeanUtils.isEmpty(subDefList)) {
			return;
		}
		for(BoDefPo subDefPo : subDefList) {
			// 如果已创表则不用再同步更新
			if("Y".equals(subDefPo.getIsCreateTable())) {
				continue;
			}

			// 更新子节点
			updateToCreateTable(subDefPo);
		}
	}

	/**
	 * The generic update path also rewrites attributes and relations, using the parent-id form of
	 * saveSubBoDef, which deletes and rebuilds relations keyed by this definition's id.
	 */
	@Override
	protected void updateInternal(BoDefPo po) {
		super.updateInternal(po);

		saveBoAttribute(po);
		saveSubBoDef(po);
	}

	/**
	 * 更新
	 *
	 * @param parentPath
	 * @param po
	 */
	public void update(String parentPath, BoDefPo po) {
		// Evicts first so a read during this update cannot return the cached pre-update copy.
		// Relations are then rebuilt under the given path rather than by parent id.
		this.evict(po.getId());
		super.updateInternal(po);
		saveBoAttribute(po);
		saveSubBoDef(parentPath, po);
	}

	/**
	 * 部署
	 *
	 * @param root 是否为根节点
	 * @param defId 原版本id
	 * @param parentPath 新版本路径
	 * @param po
	 */
	private void deploy(boolean root, String defId, String parentPath, BoDefPo po) {
		// Reads the previous version with the repository's for-update flag set. If no previous
		// version exists, the method returns and nothing is saved.
		BoDefPo oldPo = null;
		if(BeanUtils.isNotEmpty(defId)) {
			boDefRepository().setForUpdate();
			oldPo =  boDefRepository().get(defId);
			boDefRepository().removeForUpdate();
		}
		//若不存在
		if(BeanUtils.isEmpty(oldPo)) {
			return;
		}
		// The main flag is read before the old record is demoted: a root deploy always becomes
		// main, and a sub-definition deploy keeps whatever main flag the old version had.
		String isMain = oldPo.getIsMain();
		if(root) {
			isMain = "Y";
		}
		oldPo.setIsMain("N");
		this.evict(oldPo.getId());
		super.updateInternal(oldPo);
		// New version = highest stored version for the code + 1; for example, stored versions 1 to
		// 3 give 4.
		po.setVersion(boDefQueryDao().getMaxVersion(po.getCode()) + 1);
		po.setIsMain(isMain);
		//若为相同编码则新增
		if(po.getCode().equals(oldPo.getCode())) {
			// Uniqueness validation is skipped because older versions already hold this code. It
			// is restored in finally so that a failed create cannot leave it disabled for the
			// thread.
			this.getDao().getUniquePropertyValidator().setSkipValidation();
			try {
				create(parentPath, po);
			} finally {
				this.getDao().getUniquePropertyValidator().removeSkipValidation();
			}
		}else {
			throw new BaseException(StateEnum.ERROR_FORM_BO_CODE.getCode(), StateEnum.ERROR_FORM_BO_CODE.getText());
		}
	}

	/**
	 *
	 * 功能：设定主版本
	 * @param id
	 */
	public void setMainVersion(String id) {
		// Reads the target with the for-update flag set and returns when the id is empty or
		// unknown. It then demotes the record the repository returns for the same code and
		// promotes the target. If both are the same row, the second update leaves it main.
		BoDefPo curr = null;
		if(BeanUtils.isNotEmpty(id)) {
			boDefRepository().setForUpdate();
			curr=  boDefRepository().get(id);
			boDefRepository().removeForUpdate();
		}
		//根据id获取boDef
		if(BeanUtils.isEmpty(curr)) {
			return;
		}
		boDefRepository().setForUpdate();
		BoDefPo oldBo = boDefRepository().getByCode(curr.getCode());
		boDefRepository().removeForUpdate();
		if(BeanUtils.isNotEmpty(oldBo)) {
			// 置取消主版本
			oldBo.setIsMain("N");
			this.evict(oldBo.getId());
			super.updateInternal(oldBo);
		}

		// 置当前BO为主版本
		curr.setIsMain("Y");
		this.evict(curr.getId());
		super.updateInternal(curr);
	}

	/**
	 * 重写create方法
	 * <p>
	 * 进行版本号处理
	 *
	 * @param po
	 */
	@Override
	public void create(BoDefPo po) {
		// A version supplied by deploy or import is kept; only a missing version defaults to 1.
		// Attributes and sub-definition relations are written after the base insert because they
		// need the definition's id.
		if (BeanUtils.isEmpty(po.getVersion())) {
			po.setVersion(1);
		}
		super.create(po);
		saveBoAttribute(po);
		saveSubBoDef(po);
	}

	/**
	 * 重写create方法
	 * <p>
	 * 进行版本号处理
	 *
	 * @param parentPath
	 * @param po
	 */
	public void create(String parentPath, BoDefPo po) {
		// Same as create(po), except that relations are rebuilt under parentPath, which is what
		// the nested sub-definition saves pass down.
		if (BeanUtils.isEmpty(po.getVersion())) {
			po.setVersion(1);
		}
		super.create(po);
		saveBoAttribute(po);
		saveSubBoDef(parentPath, po);
	}

	/**
	 * Replaces this definition's attributes and attribute-column mappings wholesale. Existing rows
	 * are deleted first, so an empty or null attribute list ends with none stored. Each attribute
	 * gets a new id and a sequence number starting at 1 in list order.
	 */
	public void saveBoAttribute(BoDefPo po) {
		String defId = po.getId();

		boAttribute.deleteByDefId(defId);
		boAttrColumn.deleteByDefId(defId);
		List<BoAttributePo> list = po.getAttrList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		int sn = 1;
		List<BoAttrColumnPo> boAttrColumns = new ArrayList<BoAttrColumnPo>();
		BoAttrColumnPo attrColumnPo = null;
		for (BoAttributePo attr : list) {
			// Trimming happens before the space checks, so only interior spaces fail; for example
			// " name " passes as "name", while "first name" throws.
			String code = attr.getCode().trim();
			String fieldName = attr.getFieldName().trim();
			// The case setting is read for each attribute. With "upper", the field name "order_no"
			// is stored as "ORDER_NO"; any other setting leaves it as entered.
			String upperlower = DbUtil.getBusinessTableUpperOrLower();

			if("upper".equalsIgnoreCase(upperlower)) {
				fieldName = fieldName.toUpperCase();
			}else if("lower".equalsIgnoreCase(upperlower)) {
				fieldName = fieldName.toLowerCase();
			}

			if (code.contains(" ")) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES.getText());
			}
			if (fieldName.contains(" ")) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getCode(), StateEnum.ERROR_FORM_BO_FIELD_NAME_SPACES.getText());
			}
			attr.setId(UniqueIdUtil.getId());
			attr.setDefId(defId);
			attr.setCode(code);
			attr.setFieldName(fieldName);
			attr.setSn(sn);

			attrColumnPo = new BoAttrColumnPo();

			attrColumnPo.setDefId(defId);
			attrColumnPo.setAttrCode(code);
			// This reads the field name after it was case-adjusted above, so the column mapping
			// matches the attribute's stored field name.
			attrColumnPo.setFieldName(attr.getFieldName().trim());
			boAttrColumns.add(attrColumnPo);

			sn++;
		}
		boAttribute.createBatch(list);
		boAttrColumn.createBatch(boAttrColumns);
	}

	/**
	 * 保存子对象定义及与父对象的关系
	 *
	 * @param po
	 */
	private void saveSubBoDef(BoDefPo po) {
		// Relations are keyed by parent id here: all rows for the parent are deleted, then one row
		// per sub-definition is created from the sub-definition's own path. Sub-definitions whose
		// state is neither NEW nor EXIST get a relation row without being saved.
		String parentId = po.getId();
		String parentPath = po.getPath();
		boDefRel.deleteByParentId(parentId);

		List<BoDefPo> list = po.getSubDefList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		List<BoDefRelPo> boDefRelPos = new ArrayList<BoDefRelPo>();
		BoDefRelPo boDefRelPo = null;
		for (BoDefPo subBoDefPo : list) {
			if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
				createSubBoFromNew(po, subBoDefPo);
			} else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
				updateSubBoFromExist(parentPath, subBoDefPo);
			}

			boDefRelPo = new BoDefRelPo();
			boDefRelPo.setId(UniqueIdUtil.getId());
			boDefRelPo.setParentId(parentId);
			boDefRelPo.setSubId(subBoDefPo.getId());
			boDefRelPo.setFk(subBoDefPo.getFk());
			boDefRelPo.setRelation(subBoDefPo.getRelation());
			boDefRelPo.setPath(subBoDefPo.getPath());

			boDefRelPos.add(boDefRelPo);

			//路径校验  分隔单个路径
			validation(subBoDefPo.getPath());
		}
		boDefRel.createBatch(boDefRelPos);
	}

	/**
	 * 路径校验方法
	 *
	 * @param path
	 */
	private void validation(String path) {
		// The pattern is a backslash followed by a dot, so split treats the dot literally.
		// Example: "A.B.A" has three segments but two distinct ones, so it is rejected as a
		// circular reference.
		String[] pathArr = path.split(StringUtil.build("\\",".")); //转义符
		List<String> pathList = Arrays.asList(pathArr);
		Set<String> tSet = new HashSet<String>(pathList);

		/*
		 * 检查是否存在循环引用，
 		 * 若存在循环引用直接抛出异常。
		 */
		if(pathArr.length != tSet.size()) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE.getCode(), StateEnum.ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE.getText());
		}

	}

	/**
	 * Path-keyed form used by create and update with a parent path. The state sent by the caller
	 * is ignored: a code that already has any stored version is treated as existing, and otherwise
	 * as new. Each sub-definition must carry a foreign key. The relation path is the parent path
	 * joined with the sub-definition's id, or just the id when the parent path is blank.
	 */
	private void saveSubBoDef(String parentPath, BoDefPo po) {
		String parentId = po.getId();

		boDefRel.deleteByPath(parentPath);
		List<BoDefPo> list = po.getSubDefList();
		if (BeanUtils.isEmpty(list)) {
			return;
		}

		List<BoDefRelPo> boDefRelPos = new ArrayList<BoDefRelPo>();
		BoDefRelPo boDefRelPo = null;
		for (BoDefPo subBoDefPo : list) {
			int versionCount = boDefRepository.getVersionCountCode(subBoDefPo.getCode());
			if (versionCount > 0) {
				subBoDefPo.setState(BoState.EXIST.getValue());
			}
			else {
				subBoDefPo.setState(BoState.NEW.getValue());
			}
			if (BoState.NEW.getValue().equals(subBoDefPo.getState())) {
				createSubBoFromNew(po, subBoDefPo);
			} else if (BoState.EXIST.getValue().equals(subBoDefPo.getState())) {
				updateSubBoFromExist(parentPath, subBoDefPo);
			}

			String fk = subBoDefPo.getFk();
			if(StringUtil.isBlank(fk)) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getCode(), String.format(StateEnum.ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY.getText(), subBoDefPo.getName()), subBoDefPo.getName());
			}

			boDefRelPo = new BoDefRelPo();
			boDefRelPo.setId(UniqueIdUtil.getId());
			boDefRelPo.setParentId(parentId);
			boDefRelPo.setSubId(subBoDefPo.getId());
			boDefRelPo.setFk(subBoDefPo.getFk());
			boDefRelPo.setFromAttr(subBoDefPo.getFromAttr());
			boDefRelPo.setRelation(subBoDefPo.getRelation());
			// Uses the id after the save above, which may be a fresh id from a create or deploy.
			// For example, parent path "P" and sub-definition id "S" give "P.S".
			boDefRelPo.setPath(StringUtil.isBlank(parentPath)
					? subBoDefPo.getId()
					: StringUtil.build(parentPath, ".", subBoDefPo.getId()));
			boDefRelPos.add(boDefRelPo);

			//路径校验  分隔单个路径
			validation(subBoDefPo.getPath());
		}

		boDefRel.createBatch(boDefRelPos);
	}

	/**
	 * New sub-definitions become main, EXIST-state records under a fresh id, inherit the parent's
	 * category, and are created recursively with their own path.
	 */
	private void createSubBoFromNew(BoDefPo parentBoDefPo, BoDefPo subBoDefPo) {

		subBoDefPo.setId(UniqueIdUtil.getId());
		subBoDefPo.setIsMain("Y");
		subBoDefPo.setState(BoState.EXIST.getValue());

		// 当前节点的path
		String currentPath = StringUtil.isBlank(parentBoDefPo.getPath())
				? subBoDefPo.getId()
				: StringUtil.build(parentBoDefPo.getPath(), ".", subBoDefPo.getId());
		subBoDefPo.setPath(currentPath);
		subBoDefPo.setTypeId(parentBoDefPo.getTypeId());

		this.create(currentPath, subBoDefPo);
		// 创建关联表
		if(BoType.OUT.getValue().equals(subBoDefPo.getBoType())
				&& isObjectLocal.get() != null && isObjectLocal.get()
				&&(isCreateTableLocal.get() == null || !isCreateTableLocal.get())) {
			genBoTable(subBoDefPo);
		}
	}

	/**
	 * Existing sub-definitions are resolved by code in both branches, so the main record for that
	 * code is used even when an id was sent. When only a code is given, the sub-definition takes
	 * that record's id and its own save type is set to deploy. With neither id nor code, nothing
	 * happens.
	 */
	private void updateSubBoFromExist(String parentPath, BoDefPo subBoDefPo) {
		BoDefPo oldBoDef = null;
		//位于外键上下文，根据主键获取不一定是主版本
		if(StringUtil.isNotEmpty(subBoDefPo.getId())){
			oldBoDef = boDefRepository().getByCode(subBoDefPo.getCode());
		}else if(StringUtil.isNotEmpty(subBoDefPo.getCode())){
			oldBoDef = boDefRepository().getByCode(subBoDefPo.getCode());
			subBoDefPo.setSaveType(SaveType.DEPLOY.value());
			subBoDefPo.setId(oldBoDef.getId());
		}
		if(oldBoDef != null) {
			subBoDefPo.setIsCreateTable(oldBoDef.getIsCreateTable());
			subBoDefPo.setCreateBy(oldBoDef.getCreateBy());
			subBoDefPo.setCreateTime(oldBoDef.getCreateTime());
			subBoDefPo.setVersion(oldBoDef.getVersion());
			subBoDefPo.setBoType(oldBoDef.getBoType());
			subBoDefPo.setTypeId(oldBoDef.getTypeId());

			subBoDefPo.setState(BoState.EXIST.getValue());
			subBoDefPo.setIsMain(oldBoDef.getIsMain());

			// The path is parent path plus id. In the deploy branch the id is replaced first, so
			// the path is rebuilt with the new id and the old id is passed on as the version to
			// demote.
			subBoDefPo.setPath(StringUtil.build(parentPath, ".", subBoDefPo.getId()));
			if(SaveType.DEPLOY.value().equals(saveTypeLocal.get())) {
				String defId = subBoDefPo.getId();
				subBoDefPo.setId(UniqueIdUtil.getId());
				parentPath = StringUtil.build(parentPath, ".", subBoDefPo.getId());
				subBoDefPo.setPath(parentPath);
				deploy(false, defId, parentPath, subBoDefPo);
			}else {
				 // Relations below this sub-definition are rebuilt under its own path, one level
				 // deeper than parentPath.
				 update(StringUtil.build(parentPath, ".", subBoDefPo.getId()), subBoDefPo);
			}

			//创建关联表
			if(isObjectLocal.get() != null && isObjectLocal.get()&&
					(isCreateTableLocal.get() == null || !isCreateTableLocal.get())&&
					"Y".equals(subBoDefPo.getIsCreateTable())) {
				genBoTable(subBoDefPo);
			}
		}

	}

	/**
	 * 根据多个id删除業務对象，删除属性数据及关联关系数据。
	 *
	 * @param rmType 移除类型，仅移除当前，或者是全版本
	 * @param clean 删除全版本时，是否同时删除非外部表对应的物理表
	 * @param ids 業務对象ID
	 */
	public void deleteByIds(String rmType, boolean clean, String ...ids) {
		// Each id is handled on its own, so an id whose definition is not found is skipped without
		// affecting the rest.
		for(String id : ids) {
			delete(rmType, clean, id);
		}
	}

	/**
	 * 根据id删除業務对象，删除属性数据及关联关系数据。
	 *
	 * @param rmType 移除类型，仅移除当前，或者是全版本
	 * @param clean 删除全版本时，是否同时删除非外部表对应的物理表
	 * @param id 業務对象ID
	 */
	private void delete(String rmType, boolean clean, String id) {
		// "all" removes every version that shares the code. Any other value removes only this id.
		// The clean flag drops the physical table only when a table record exists for the code and
		// is marked non-external ("N").
		BoDefPo po = boDefRepository().get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		//删除所有版本
		if(DELETE_ALL_VERSION.equals(rmType)) {
			String defCode = po.getCode();
			if(clean) {
				//删除对应数据库表 ，没有则跳过
				BoTablePo boTablePo = boTableRepository().getByDefCodeWithOutColumn(defCode);
				if(BeanUtils.isNotEmpty(boTablePo) && "N".equalsIgnoreCase(boTablePo.getIsExternal())) {
					boTable.deleteWithPhysicalTable(boTablePo.getId());
				}
			}
			deleteByCode(defCode);
		}
		//仅删除当前版本
		else {
			deleteById(id);
		}
	}

	/**
	 * Deleting through the generic base path removes every version sharing the code, not just the
	 * given id.
	 */
	@Override
	protected void deleteInternal(String id) {
		BoDefPo po = boDefRepository().get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		deleteByCode(po.getCode());
	}

	/**
	 * For each version, attributes, column mappings and relations in both directions are removed
	 * before the definition row. super.deleteInternal is called so that the override above does
	 * not recurse.
	 */
	private void deleteByCode(String code) {
		List<BoDefPo> poList = boDefRepository().findByCode(code);
		if(BeanUtils.isEmpty(poList)) {
			return;
		}
		for(BoDefPo po : poList) {
			boAttribute.deleteByDefId(po.getId());
			boAttrColumn.deleteByDefId(po.getId());
			boDefRel.deleteBySubId(po.getId());
			boDefRel.deleteByParentId(po.getId());
			super.deleteInternal(po.getId());
		}
	}

	/**
	 * 实体删除
	 *
	 * @param id
	 */
	private void deleteById(String id) {
		// Same cleanup as deleteByCode but for one version; other versions with the code and their
		// relations stay.
		BoDefPo po = boDefRepository().get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}

		boAttribute.deleteByDefId(po.getId());
		boAttrColumn.deleteByDefId(po.getId());
		boDefRel.deleteBySubId(po.getId());
		boDefRel.deleteByParentId(po.getId());
		super.deleteInternal(po.getId());
	}

	/**
	 * zip解压后的文件夹路径
	 *
	 * @param unZipFilePath
	 */
	public void importBo(String unZipFilePath) {
		// Walks the unzipped folder recursively. listFiles returns null for a missing path or a
		// non-directory, which ends the walk quietly. The first file without the XML suffix throws
		// and stops the rest of the import.
		File dir = new File(unZipFilePath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				importBo(files[i].getAbsolutePath());
			} else {
				this.importBoFile(files[i]);
			}
		}
	}

	private void importBoFile(File file) {
		String fileName = file.getName();
		// The suffix after the last dot is compared case-insensitively, so "def.XML" is accepted;
		// a name without a dot yields an empty suffix and is rejected.
		String fileSuffix = StringUtil.substringAfterLast(fileName, ".");
		if (StringUtil.isEmpty(fileSuffix) || !DataFormat.XML.value().equalsIgnoreCase(fileSuffix)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getCode(), String.format(StateEnum.ERROR_FORM_BO_DATA_FORMAT.getText(), DataFormat.XML.value()), DataFormat.XML.value());
		}
		String filePath = file.getAbsolutePath();

		// 读取文件内容
		String xmlStr = FileUtil.readFile(filePath);
		BoDefImpExpVo vo = iepStrategy().parse(xmlStr);
		this.importBo(vo);
	}

	/**
	 * Uniqueness validation is off for the whole import because imported codes may already exist
	 * as earlier versions. Definitions are imported before relations because relation import looks
	 * up the ids that create assigns.
	 */
	private void importBo(BoDefImpExpVo vo) {
		if (BeanUtils.isEmpty(vo) || BeanUtils.isEmpty(vo.getBoDefList())) {
			return;
		}
		//保存所有对象定义数据
		this.getDao().uniquePropertyValidator().setSkipValidation();
		try {
			this.importBoDef(vo);
			this.importBoDefRel(vo);
		} finally {
			this.getDao().uniquePropertyValidator().removeSkipValidation();
		}
	}

	/**
	 * 功能：导入对象关系
	 *
	 * @param vo
	 */
	private void importBoDefRel(BoDefImpExpVo vo) {
		// Paths in the import data are dot-joined codes. Each code is mapped to the id just
		// created for it, the last two segments supply parent and child, and the path is rewritten
		// as ids. Example: "ORDER.ITEM" gives parentId = id of ORDER, subId = id of ITEM and path
		// "id1.id2". A single-segment path sets only subId.
		List<BoDefRelPo> boDefRelList = vo.getBoDefRelList();
		if (BeanUtils.isEmpty(boDefRelList)) {
			return;
		}

		String[] codeArr = null;
		String[] idArr = null;
		for (Iterator<BoDefRelPo> iterator = boDefRelList.iterator(); iterator.hasNext();) {
			BoDefRelPo boDefRelPo = iterator.next();
			String path = boDefRelPo.getPath();
			codeArr = path.split(StringUtil.build("\\",".")); //转义符
			//通过id
			idArr = new String[codeArr.length];

			int len = idArr.length;
			for (int i = 0; i < len; i++) {
				idArr[i] = getBoDefid(codeArr[i], vo);
				if (i == (len - 2)) {
					boDefRelPo.setParentId(idArr[i]);
				}
				if (i == (len - 1)) {
					boDefRelPo.setSubId(idArr[i]);
				}
			}
			boDefRelPo.setPath(StringUtil.join(idArr, "."));
		}

		boDefRel.createBatch(boDefRelList);

	}

	/**
	 * 功能：根据code获得关联的id
	 *
	 * @param code
	 * @param vo
	 * @return
	 */
	private String getBoDefid(String code, BoDefImpExpVo vo) {
		// Linear search that returns the first definition in the import whose code matches
		// exactly.
		List<BoDefPo> boDefList = vo.getBoDefList();
		for (BoDefPo boDefPo : boDefList) {
			if (boDefPo.getCode().equals(code)) {
				return boDefPo.getId();
			}
		}
		return "";
	}

	/**
	 * 功能：导入对象定义
	 *
	 * @param vo
	 */
	private void importBoDef(BoDefImpExpVo vo) {
		// Each imported definition becomes the next version of its code and is created as
		// non-main. It is then made main by setMainVersion, which demotes the record previously
		// returned for that code. Object definitions start without a table, while external ones
		// get their table generated immediately. The thread-local flags are set only by save, so
		// createSubBoFromNew generates no tables during this loop.
		List<BoDefPo> boDefList = vo.getBoDefList();

		int version = 1;
		for (Iterator<BoDefPo> iterator = boDefList.iterator(); iterator.hasNext();) {
			BoDefPo boDefPo = iterator.next();
			// 设置版本号
			version = boDefQueryDao().getMaxVersion(boDefPo.getCode()) + 1;
			boDefPo.setVersion(version);
			// 取消主版本状态
			boDefPo.setIsMain("N");
			// 是否创建表设定为：N
			if (BoType.OBJECT.getValue().equals(boDefPo.getBoType())) {
				boDefPo.setIsCreateTable("N");
			}
			// 执行创建
			create(boDefPo);

			// 外部数据源创建bo table
			if (BoType.OUT.getValue().equals(boDefPo.getBoType())) {
				this.genBoTable(boDefPo);
			}
			// 设置为主版本
			setMainVersion(boDefPo.getId());
		}
	}

	/**
	 * 功能：根据id更新定义分类
	 *
	 * @param typeId
	 * @param defIds
	 */
	public void updateDefineType(String typeId, List<String> defIds) {
		// An empty or null id list returns before any update statement is issued.
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}

		this.update("updateDefineType", defIds, b().a("ids", defIds).a("typeId", typeId).p());
	}

	/**
	 * 功能：根据id复制业务对象
	 *
	 * @param defIds
	 * @param cascade
	 * @param curUserId
	 */
	public void copy(String[] defIds, boolean cascade, String curUserId) {
		// Each id is copied independently with a generated code and name.
		if (BeanUtils.isEmpty(defIds)) {
			return;
		}

		for (String defId : defIds) {
			copy(defId, curUserId);
		}
	}

	/**
	 * 功能：单个复制业务对象
	 *
	 * @param defId
	 * @param defCode
	 * @param defName
	 * @param cascade
	 * @param curUserId
	 */
	public void copy(String defId, String defCode, String defName, boolean cascade, String curUserId) {
		// An empty id returns without copying; otherwise the caller's code and name are used after
		// a uniqueness check.
		if (BeanUtils.isEmpty(defId)) {
			return;
		}
		this.copy(defId, defCode, defName, curUserId);
	}

	/**
	 * 功能：以生成的编码和名称复制业务对象
	 *
	 * @param defId
	 * @param curUserId
	 * @return
	 */
	private BoDefPo copy(String defId, String curUserId) {
		// External-data definitions cannot be copied. Otherwise the code and name get "_" plus the
		// current time in milliseconds, for example "order" becomes "order_<millis>"; the two
		// suffixes come from separate clock reads and may differ.
		boDefRepository().setForUpdate();
		BoDefPo po =  boDefRepository().get(defId);
		boDefRepository().removeForUpdate();

		//不可复制外部数据实体
		if (BoType.OUT.getValue().equals(po.getBoType())) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getCode(), StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getText());
		}

		return copy(curUserId, StringUtil.build(po.getCode(), "_", DateUtil.getCurrentTimeInMillis()), StringUtil.build(po.getName(), "_", DateUtil.getCurrentTimeInMillis()), po);
	}

	/**
	 * Loads attributes onto the source record, then turns it into a new active version 1 with a
	 * fresh id, the given creator and no table. Only the definition and its attributes are
	 * inserted; sub-definition relations are not written, and the main flag is left as read from
	 * the source.
	 */
	private BoDefPo copy(String curUserId, String defCode, String defName, BoDefPo po) {
		boDefRepository().setForUpdate();
		boDefRepository().loadAttr(po);
		boDefRepository().removeForUpdate();

		po.setId(UniqueIdUtil.getId());
		po.setState(BoState.EXIST.getValue());
		po.setCode(defCode);
		po.setName(defName);
		po.setIsCreateTable("N");
		po.setVersion(1);

		po.setStatus(BoStatus.ACTIVED.value());
		po.setCreateBy(curUserId);
		po.setCreateTime(new Date());

		super.create(po);
		saveBoAttribute(po);
		return po;
	}

	/**
	 * 功能：以指定的编码和名称复制业务对象
	 *
	 * @param defId
	 * @param defCode
	 * @param defName
	 * @param curUserId
	 * @return
	 */
	private BoDefPo copy(String defId, String defCode, String defName, String curUserId) {
		// Same as the generated-name copy, except that the caller's code must not already be used
		// by any stored definition.
		boDefRepository().setForUpdate();
		BoDefPo po =  boDefRepository().get(defId);
		boDefRepository().removeForUpdate();

		//不可复制外部数据实体
		if (BoType.OUT.getValue().equals(po.getBoType())) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getCode(), StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY.getText());
		}

		//验证编码是否存在
		if (boDefRepository().isExistsCode(defCode, null, null)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getCode(), String.format(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getText(), defCode), defCode);
		}

		return copy(curUserId, defCode, defName, po);
	}

	/**
	 * 功能：保持关系数据
	 *
	 * @param boDefIds
	 */
	public void keepRelation(String[] boDefIds) {
		// Collects the root id, the first path segment, of each relation whose path is found for
		// the given ids. After removeDuplicate, only paths not contained in another are used. Each
		// distinct root then has its table generated, and the created-table flag is set down its
		// sub-definitions.
		Set<String> boIds = new HashSet<String>();
		for (String boDefId : boDefIds) {
			//根据boDefId找到path字段含有该id的关联实体列表
			List<BoDefRelPo> rels = boDefRelRepository().findByPath(StringUtil.build("%", boDefId));
			//移除被其他路径包含的路径
			List<BoDefRelPo> realRels = removeDuplicate(rels);
			for (BoDefRelPo relPo : realRels) {
				String path = relPo.getPath();
				if (StringUtil.isBlank(path)) {
					continue;
				}
				String[] ids = path.split("\\.");
				boIds.add(ids[0]);
			}
		}
		//创建表数据
		for (String boId : boIds) {
			//根据Id找到具体的实体
			BoDefPo boDefPo = boDefRepository().getByDefId(boId);
			genBoTable(boDefPo);
		}
	}

	/**
	 * 功能：移除被其他路径包含的路径
	 *
	 * @param rels
	 * @return
	 */
	public List<BoDefRelPo> removeDuplicate(List<BoDefRelPo> rels) {
		// Keeps a relation only if no other relation's path contains its path as a substring. For
		// example, with "A.B" and "A.B.C", only "A.B.C" remains. The check is quadratic in the
		// list size.
		List<BoDefRelPo> result = new ArrayList<BoDefRelPo>();
		boolean contained = false;
		for (BoDefRelPo relPo : rels) {
			contained = false;
			for (BoDefRelPo otherRelPo : rels) {
				if (!otherRelPo.getId().equals(relPo.getId())) {
					if (otherRelPo.getPath().contains(relPo.getPath())) {
						contained = true;
						break;
					}
				}
			}
			if (!contained) {
				result.add(relPo);
			}
		}
		return result;
	}

	/**
	 * A definition is also cached under its id plus ".code", so both entries are evicted to keep
	 * lookups by id and by code from returning stale data.
	 */
	@Override
	public void evict(String pk) {
		super.evict(pk);
		super.evict(StringUtil.build(pk,".code")); //根据id找到，要清除根据code找到的缓存
	}

	/**
	 * 是否为对象类型的业务对象
	 */
	private ThreadLocal<Boolean> isObjectLocal = new ThreadLocal<Boolean>();

	/**
	 * 是否创建表
	 */
	private ThreadLocal<Boolean> isCreateTableLocal = new ThreadLocal<Boolean>();

	/**
	 * 保存状态
	 */
	private ThreadLocal<String> saveTypeLocal = new ThreadLocal<String>();

}
