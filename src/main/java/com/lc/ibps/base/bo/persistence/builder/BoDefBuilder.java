/*
 * Builds business object definitions (BoDefPo) from JSON and derives views from them. build and
 * buildFromDB read a JSON array and keep only its first element. They re-serialize that element
 * and pass it to the Jackson BoDefStrategy. build also rejects a definition whose main and sub
 * tables resolve to more than one data source. updateFromTable delegates to the same strategy,
 * buildList fills version counts from the repository bean, and buildBoTree flattens a definition
 * tree into tree nodes. Every method is static, and the private constructor blocks instantiation.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.vo.TreeVo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.bo.strategy.BoDefStrategyFactory;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoDefBuilder {

	private BoDefBuilder() {

	}

	public static BoDefPo build(String boDefs, String saveType) {
		List<Map> boDefAry = JacksonUtil.getDTOList(boDefs, Map.class);

		// An empty array yields null rather than an exception, so callers must check the result.
		if (BeanUtils.isEmpty(boDefAry)) {
			return null;
		}

		// Only the first array element is used, and any further definitions in the input are
		// ignored.
		Map<String, Object> boDefJson = boDefAry.get(0);
		BoDefStrategy boDefStrategy = BoDefStrategyFactory.get(DataFormat.JACKSON);
		// The map is turned back into a JSON string because the strategy parses from text.
		BoDefPo po = boDefStrategy.parse(JacksonUtil.toJsonString(boDefJson));

		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		
		//深度检查数据源
		//检查主表的数据源
		//检查子表如果配置了数据源，则数据源需和主表数据源相同
		validateSameDatasource(po);

		// saveType is set only after the data source check passes, and a rejected definition
		// leaves through the exception instead.
		po.setSaveType(saveType);

		return po;
	}

	/**
	 * The alias of every table in the tree goes into a set. For example, a main table on the
	 * default source plus one sub table on "ds2" gives size 2, which throws BaseException with the
	 * multi-datasource state.
	 */
	private static void validateSameDatasource(BoDefPo po) {
		Set<String> datasourceKeySet = new HashSet<>();
		addDatasourceKey(po, datasourceKeySet);

		if(datasourceKeySet.size() > 1) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_NOT_SUPPORTED_MULTI_DATASOURCE.getCode(), StateEnum.ERROR_FORM_BO_NOT_SUPPORTED_MULTI_DATASOURCE.getText());
		}
	}

	// 递归收集主表及子表的数据源别名，未配置时取默认数据源
	private static void addDatasourceKey(BoDefPo po, Set<String> datasourceKeySet) {
		String dsAlias = po.getDsAlias();
		if(StringUtil.isBlank(dsAlias)) {
			// A blank alias counts as the default alias, so a sub table without an alias still
			// matches a main table that names the default explicitly.
			dsAlias = DataSourceUtil.getDefaultDsAlias();
		}

		datasourceKeySet.add(dsAlias);

		List<BoDefPo> subs = po.getSubDefList();
		if(BeanUtils.isNotEmpty(subs)) {
			for (BoDefPo subBoDefPo : subs) {
				addDatasourceKey(subBoDefPo, datasourceKeySet);
			}
		}
	}

	/**
	 * Follows the same parsing path as build but calls parseFromDB, and it does no data source
	 * check.
	 */
	public static BoDefPo buildFromDB(String boDefs, String saveType) {
		List<Map> boDefAry = JacksonUtil.getDTOList(boDefs, Map.class);

		if (BeanUtils.isEmpty(boDefAry)) {
			return null;
		}

		Map<String, Object> boDefJson = boDefAry.get(0);
		BoDefStrategy boDefStrategy = BoDefStrategyFactory.get(DataFormat.JACKSON);
		BoDefPo po = boDefStrategy.parseFromDB(JacksonUtil.toJsonString(boDefJson));

		if (BeanUtils.isEmpty(po)) {
			return null;
		}

		po.setSaveType(saveType);
		return po;
	}

	/**
	 * Does nothing when either argument is empty; otherwise the strategy updates po in place from
	 * the table metadata.
	 */
	public static void updateFromTable(BoDefPo po, Map<String, Table> tableMap) {
		if (BeanUtils.isEmpty(po) || BeanUtils.isEmpty(tableMap)) {
			return;
		}

		BoDefStrategy boDefStrategy = BoDefStrategyFactory.get(DataFormat.JACKSON);
		boDefStrategy.updateFromTable(po, tableMap);
	}

	/**
	 * Mutates and returns the same list. It issues one repository query per entry, by code, so the
	 * cost grows with the list size.
	 */
	public static List<BoDefPo> buildList(List<BoDefPo> boDefList) {
		BoDefRepository boDefRepository = AppUtil.getBean(BoDefRepository.class);
		for (BoDefPo boDef : boDefList) {
			boDef.setVersionCount(boDefRepository.getVersionCountCode(boDef.getCode()));
		}

		return boDefList;
	}
	
	/**
	 * 构建树实体
	 * @param po
	 * @param parentId
	 * @return
	 */
	public static List<TreeVo> buildBoTree(BoDefPo po, String parentId) {
		List<TreeVo> list = new ArrayList<TreeVo>();
		if (BeanUtils.isEmpty(po)) {
			return list;
		}
		//构建实体
		boolean isMain = "0".equals(parentId);
		// A parentId of "0" marks the root. The root node gets type "table" and deeper nodes get
		// "subTable"; attribute nodes likewise get "field" or "subField".
		list.add(new TreeVo(po.getId(), po.getName(), po.getCode(), parentId, "table", isMain ? "table" : "subTable", po.getCode(), "ibps-icon ibps-icon-table"));

		if (BeanUtils.isEmpty(po.getAttrList())) {
			return list;
		}
		
		//构建属性
		for (BoAttributePo attr : po.getAttrList()) {
			// Attribute nodes hang under the definition id. The icon class appends the data type,
			// so "varchar" gives "ibps-icon ibps-icon-varchar".
			list.add(new TreeVo(attr.getId(), attr.getName(), attr.getCode(), po.getId(), attr.getDataType(), isMain ? "field" : "subField", po.getCode(),  StringUtil.build("ibps-icon ibps-icon-", attr.getDataType()), attr.getFormat()));
		}
		
		//构建子表
		for (BoDefPo boDef : po.getSubDefList()) {
			// The recursion passes this definition's id as the parent, never "0", so sub tables
			// are never treated as main and their nodes follow in depth-first order.
			list.addAll(buildBoTree(boDef, po.getId()));
		}
		
		return list;
	}

}
