/*
 * Builds BoTablePo trees with BoColumnPo columns from table-description JSON parsed by
 * JacksonUtil. Every table, including each sub table, is marked external, and tables listed under
 * subBoDefs are parsed recursively and added as sub tables. Columns are flagged as primary or
 * foreign key by exact comparison of their code with the table's pk and fk values, and they
 * receive the table's name and id.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.strategy.BoTableStrategy;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("jacksonBoTableStrategy")
public class JacksonBoTableStrategy implements BoTableStrategy {
	
	private static final String TABLE_NAME = "tableName";

	@Override
	public BoTablePo parseFromDB(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		Map<String, Object> boTableJson = JacksonUtil.toMap(json);
		return parseBoTable(boTableJson);
	}

	private BoTablePo parseBoTable(Map<String, Object> boTableJson) {
		if (BeanUtils.isEmpty(boTableJson)) {
			return null;
		}
		BoTablePo po = new BoTablePo();
		// A new id is generated on every call but used only when the JSON has no "id".
		String defaultId = UniqueIdUtil.getId();
		po.setCreateTime(new Date());
		po.setIsExternal("Y");
		po.setId(MapUtil.getString(boTableJson, "id", defaultId));
		po.setName(MapUtil.getString(boTableJson, TABLE_NAME));
		po.setDefCode(MapUtil.getString(boTableJson, TABLE_NAME));
		po.setDesc(MapUtil.getString(boTableJson, "tableDesc"));
		po.setComment(MapUtil.getString(boTableJson, "tableDesc"));
		po.setPkColumn(MapUtil.getString(boTableJson, "pk", ""));
		po.setFkColumn(MapUtil.getString(boTableJson, "fk", ""));
		if (boTableJson.containsKey("attrs")) {
			parseTableColumns(po, boTableJson);
		}
		if (boTableJson.containsKey("subBoDefs")) {
			List<Object> subBoDefsJson = (List<Object>) MapUtil.get(boTableJson, "subBoDefs", List.class, new ArrayList());
			for (int i = 0; i < subBoDefsJson.size(); i++) {
				Object json = subBoDefsJson.get(i);
				BoTablePo subTable = parseBoTable((Map<String, Object>) json);
				subTable.setIsExternal("Y");
				po.addSubTable(subTable);
			}
		}
		return po;
	}

	@SuppressWarnings("unchecked")
	private void parseTableColumns(BoTablePo po, Map<String, Object> boTableJson) {
		List<Object> attrsJson = (List<Object>) MapUtil.get(boTableJson, "attrs", List.class, new ArrayList());
		List<BoColumnPo> colList = new ArrayList<>();
		String pk = MapUtil.getString(boTableJson, "pk", "");
		String fk = MapUtil.getString(boTableJson, "fk", "");
		String tableName = MapUtil.getString(boTableJson, TABLE_NAME);
		for (int i = 0; i < attrsJson.size(); i++) {
			Object colJson = attrsJson.get(i);
			BoColumnPo col = parseBoColumn((Map<String, Object>) colJson);
			if (col != null) {
				// pk and fk default to "", and the match is exact and case-sensitive against the
				// column's code.
				if (pk.equals(col.getName())) {
					col.setIsPk("Y");
				} else {
					col.setIsPk("N");
				}
				if (fk.equals(col.getName())) {
					col.setIsFk("Y");
				} else {
					col.setIsFk("N");
				}
				col.setTableName(tableName);
				col.setTableId(po.getId());
				colList.add(col);
			}
		}
		po.setBoColumnList(colList);
	}

	/**
	 * The column name comes from "code", while comment and desc both come from "name".
	 */
	private BoColumnPo parseBoColumn(Map<String, Object> columnJson) {
		if (columnJson == null) {
			return null;
		}
		BoColumnPo po = new BoColumnPo();
		po.setName(MapUtil.getString(columnJson, "code"));
		po.setComment(MapUtil.getString(columnJson, "name"));
		po.setDesc(MapUtil.getString(columnJson, "name"));
		String dataType = MapUtil.getString(columnJson, "dataType");
		po.setColumnType(dataType);
		int attrLength = MapUtil.getInteger(columnJson, "attrLength");
		int precision = MapUtil.getInteger(columnJson, "precision");
		po.setIsNull(MapUtil.getString(columnJson, "isNull", "Y", true));
		// varchar stores its length in charLen, defaulting to 200; number stores it in intLen,
		// defaulting to 18, with negative precision clamped to 0 in decimalLen.
		if ("varchar".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 200;
			}
			po.setCharLen(attrLength);
		} else if ("number".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 18;
			}
			if (precision < 0) {
				precision = 0;
			}
			po.setIntLen(attrLength);
			po.setDecimalLen(precision);
		}
		return po;
	}

	@Override
	public String getDataFormat() {
		return DataFormat.JACKSON.value();
	}
}
