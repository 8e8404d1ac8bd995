/*
 * Parses a table definition from JSON and indexes a table tree by definition code. buildFromDB
 * takes the first element of a JSON array, re-serializes it and parses it with the Jackson
 * BoTableStrategy; it returns null on an empty array or an empty result. buildTableMap walks the
 * main table and its sub tables recursively into one flat map.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.strategy.BoTableStrategy;
import com.lc.ibps.base.bo.strategy.BoTableStrategyFactory;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoTableBuilder {

	private BoTableBuilder() {

	}

	public static BoTablePo buildFromDB(String boDefs) {
		List<Map> boDefAry = JacksonUtil.getDTOList(boDefs, Map.class);

		if (BeanUtils.isEmpty(boDefAry)) {
			return null;
		}

		Map boDefJson = boDefAry.get(0);
		BoTableStrategy boTableStrategy = BoTableStrategyFactory.get(DataFormat.JACKSON);
		BoTablePo po = boTableStrategy.parseFromDB(JacksonUtil.toJsonString(boDefJson));

		if (BeanUtils.isEmpty(po)) {
			return null;
		}

		return po;
	}

	public static Map<String, BoTablePo> buildTableMap(BoTablePo boTable) {
		Map<String, BoTablePo> tableMap = new HashMap<String, BoTablePo>();
		// Keys are def codes, and because HashMap.put replaces, a repeated code keeps only the
		// table met last in the walk.
		tableMap.put(boTable.getDefCode(), boTable);
		buildSubTableMap(tableMap, boTable);
		return tableMap;
	}

	private static void buildSubTableMap(Map<String, BoTablePo> tableMap, BoTablePo boTable) {
		List<BoTablePo> subTableList = boTable.getSubTableList();

		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}

		// Depth-first: each sub table is stored before its own sub tables are visited.
		for (BoTablePo subBoTable : subTableList) {
			tableMap.put(subBoTable.getDefCode(), subBoTable);
			buildSubTableMap(tableMap, subBoTable);
		}
	}
}
