/*
 * Converts business-object definitions (BoDefPo with attribute lists and child definitions) to and
 * from maps produced by JacksonUtil. parse reads definition JSON recursively, and load writes the
 * same key set back with isMain "Y" on the root and "N" on every child. parseFromDB reads a
 * table-description JSON instead: names come from tableName/tableDesc, and key and column names
 * are lowercased and passed through StringDBUtil.dbFieldToField. updateFromTable replaces
 * attribute lists from Table column metadata, matching each definition to a table by its id and
 * descending into children. Each call builds fresh objects, and no state is shared between calls.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.api.bo.constants.BoState;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.constants.BoStatus;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.strategy.BoDefStrategy;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringDBUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring bean named jacksonBoDefStrategy; getDataFormat reports DataFormat.JACKSON for it.
 */
@Service("jacksonBoDefStrategy")
public class JacksonBoDefStrategy implements BoDefStrategy {
	
	protected Logger logger = LoggerFactory.getLogger(JacksonBoDefStrategy.class); 

	

	/**
	 * These keys are used both when reading and when writing, so renaming one changes the input
	 * and the output shape together.
	 */
	private static final String STATUS = "status";
	private static final String IS_CREATE_TABLE = "isCreateTable";
	private static final String BOTYPE = "boType";
	private static final String STATE = "state";
	private static final String DSALIAS = "dsAlias";
	private static final String DSNAME = "dsName";
	private static final String TYPEID = "typeId";
	private static final String OPTIONS = "options";
	private static final String FROMATTR = "fromAttr";
	private static final String RELATION = "relation";
	private static final String DATA_FORMAT = "dataFormat";

	private static final String ATTRS = "attrs";
	private static final String SUB_BODEFS = "subBoDefs";
	private static final String VERSION = "version";

	private static final String PK = "pk";
	private static final String FK = "fk";

	@Override
	public BoDefPo parse(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		Map<String, Object> boDefJson = JacksonUtil.toMap(json);
		return parseBoDef(boDefJson);
	}

	/**
	 * Recursive: each entry under subBoDefs goes through this same method, so nesting depth
	 * follows the JSON.
	 */
	private BoDefPo parseBoDef(Map<String, Object> boDefJson) {
		if (BeanUtils.isEmpty(boDefJson)) {
			return null;
		}
		BoDefPo po = new BoDefPo();
		po.setCreateTime(new Date());

		// status falls back to ACTIVED and isCreateTable to "N" when the JSON does not supply
		// them.
		po.setStatus(MapUtil.getString(boDefJson, STATUS, BoStatus.ACTIVED.value(), true));
		po.setIsCreateTable(MapUtil.getString(boDefJson, IS_CREATE_TABLE, "N", true));

		po.setId(MapUtil.getString(boDefJson, "id"));
		po.setName(MapUtil.getString(boDefJson, "name"));
		po.setCode(MapUtil.getString(boDefJson, "code"));
		po.setTblName(MapUtil.getString(boDefJson, "tblName"));
		po.setDesc(MapUtil.getString(boDefJson, "desc"));
		String boType = MapUtil.getString(boDefJson, BOTYPE, BoType.OBJECT.getValue(), true);
		po.setBoType(boType);
		// An OUT type forces isCreateTable to "Y", overriding whatever the JSON said.
		if (BoType.OUT.getValue().equals(boType)) {
			po.setIsCreateTable("Y");
		}
		po.setState(MapUtil.getString(boDefJson, STATE, BoState.NEW.getValue(), true));
		po.setDsAlias(MapUtil.getString(boDefJson, DSALIAS));
		po.setDsName(MapUtil.getString(boDefJson, DSNAME));

		po.setPk(MapUtil.getString(boDefJson, PK));
		po.setTypeId(MapUtil.getString(boDefJson, TYPEID));
		// options may be any nested JSON value; it is stored as a JSON string, and getBoDef turns
		// it back into a map on output.
		po.setOptions(JacksonUtil.toJsonString(MapUtil.get(boDefJson, OPTIONS)));

		po.setFk(MapUtil.getString(boDefJson, FK));
		po.setFromAttr(MapUtil.getString(boDefJson, FROMATTR));
		po.setRelation(MapUtil.getString(boDefJson, RELATION));
		po.setDataFormat(MapUtil.getString(boDefJson, DATA_FORMAT));
		// Attributes must be parsed before children, because each child is linked to one of this
		// definition's attributes below.
		if (boDefJson.containsKey(ATTRS)) {
			parseBoAttrs(po, boDefJson);
		}
		if (boDefJson.containsKey(SUB_BODEFS)) {
			List<Object> subBoDefsJson = (List<Object>) MapUtil.get(boDefJson, SUB_BODEFS, List.class, null);
			List<BoDefPo> subDefList = new ArrayList<>();
			for (int i = 0; i < subBoDefsJson.size(); i++) {
				Object json = subBoDefsJson.get(i);
				BoDefPo subDef = parseBoDef((Map<String, Object>) json);
				// Looks up the parent attribute whose code matches the child's fromAttr; this
				// relies on the parent's attrList already being set.
				subDef.setFkRelAttribute(po.getAttr(subDef.getFromAttr()));
				subDefList.add(subDef);
			}
			po.setSubDefList(subDefList);
		}
		return po;
	}

	/**
	 * sn is the index in the source list, so skipped null entries leave gaps: entries [a, null, b]
	 * give sn 0 and 2.
	 */
	private void parseBoAttrs(BoDefPo po, Map<String, Object> boDefJson) {
		List<Map<String, Object>> attrsJson = (List<Map<String, Object>>) MapUtil.get(boDefJson, ATTRS, null, new ArrayList<Map<String, Object>>());
		List<BoAttributePo> attrList = new ArrayList<>();
		for (int i = 0; i < attrsJson.size(); i++) {
			Map<String, Object> attrJson = attrsJson.get(i);
			BoAttributePo attr = parseBoAttr(attrJson);
			if (attr != null) {
				attr.setSn(i);
				attrList.add(attr);
			}
		}

		po.setAttrList(attrList);
	}

	/**
	 * Unlike parseBoAttrFromDB, code and fieldName are copied as given, with no case or name
	 * conversion.
	 */
	private BoAttributePo parseBoAttr(Map<String, Object> columnJson) {
		if (columnJson == null) {
			return null;
		}
		BoAttributePo po = new BoAttributePo();
		po.setCode(MapUtil.getString(columnJson, "code"));
		po.setFieldName(MapUtil.getString(columnJson, "fieldName"));
		setPoAttrs(columnJson, po);
		return po;
	}

	@Override
	public String load(BoDefPo po) {
		if (po == null) {
			return "";
		}
		Map<String, Object> jsonObject = getBoDef(po);
		if (jsonObject != null) {
			return JacksonUtil.toJsonString(jsonObject);
		}
		return "";
	}

	private Map<String, Object> getBoDef(BoDefPo po) {
		return getBoDef(po, "Y");
	}

	/**
	 * isMain is "Y" only for the root; getSubDefList passes "N" for every child at any depth.
	 */
	private Map<String, Object> getBoDef(BoDefPo po, String isMain) {
		if (po == null) {
			return null;
		}

		Map<String, Object> boDefJson = new HashMap<>();

		boDefJson.put("id", po.getId());
		boDefJson.put("name", po.getName());
		boDefJson.put("code", po.getCode());
		boDefJson.put("isMain", isMain);
		boDefJson.put("tblName", po.getTblName());
		boDefJson.put("desc", po.getDesc());
		boDefJson.put(DATA_FORMAT, po.getDataFormat());
		boDefJson.put(BOTYPE, po.getBoType());
		boDefJson.put(STATE, po.getState());
		boDefJson.put(STATUS, po.getStatus());
		boDefJson.put(IS_CREATE_TABLE, po.getIsCreateTable());
		boDefJson.put(DSALIAS, po.getDsAlias());
		boDefJson.put(DSNAME, po.getDsName());
		boDefJson.put(PK, po.getPk());
		boDefJson.put(TYPEID, po.getTypeId());
		boDefJson.put(OPTIONS, JacksonUtil.toMap(po.getOptions()));
		boDefJson.put(FK, po.getFk());
		boDefJson.put(FROMATTR, po.getFromAttr());
		boDefJson.put(RELATION, po.getRelation());
		boDefJson.put(VERSION, po.getVersion());

		// attrs is always written, as an empty list when there are no attributes.
		List<Map<String, Object>> attrs = getAttrList(po.getAttrList());
		boDefJson.put(ATTRS, attrs);

		List<Map<String, Object>> subDefs = getSubDefList(po.getSubDefList());
		// getSubDefList returns null for no children, so the subBoDefs key is left out entirely in
		// that case.
		if (BeanUtils.isNotEmpty(subDefs)) {
			boDefJson.put(SUB_BODEFS, subDefs);
		}
		return boDefJson;
	}

	private List<Map<String, Object>> getAttrList(List<BoAttributePo> attrList) {
		List<Map<String, Object>> attrs = new ArrayList<>();
		if (BeanUtils.isEmpty(attrList)) {
			return attrs;
		}
		for (BoAttributePo attrPo : attrList) {
			Map<String, Object> attr = getBoAttribute(attrPo);
			if (attr != null) {
				attrs.add(attr);
			}
		}
		return attrs;
	}

	private Map<String, Object> getBoAttribute(BoAttributePo attrPo) {
		if (attrPo == null) {
			return null;
		}
		// The round trip through a JSON string puts every property Jackson serializes from
		// BoAttributePo into the map, not just the fields parseBoAttr reads.
		return JacksonUtil.toMap(JacksonUtil.toJsonString(attrPo));
	}

	private List<Map<String, Object>> getSubDefList(List<BoDefPo> subDefList) {
		if (BeanUtils.isEmpty(subDefList)) {
			return null;
		}
		List<Map<String, Object>> subDefs = new ArrayList<>();
		for (BoDefPo po : subDefList) {
			subDefs.add(getBoDef(po, "N"));
		}
		return subDefs;
	}

	@Override
	public DataFormat getDataFormat() {
		return DataFormat.JACKSON;
	}

	@Override
	public BoDefPo parseFromDB(String json) {
		if (StringUtil.isEmpty(json)) {
			return null;
		}
		Map<String, Object> boDefJson = JacksonUtil.toMap(json);
		return parseBoDefFromDB(boDefJson);
	}

	/**
	 * The id is not read here; name and desc both come from tableDesc, and code comes from
	 * tableName.
	 */
	private BoDefPo parseBoDefFromDB(Map<String, Object> boDefJson) {
		if (JacksonUtil.isEmpty(boDefJson)) {
			return null;
		}
		BoDefPo po = new BoDefPo();
		po.setCreateTime(new Date());

		po.setStatus(MapUtil.getString(boDefJson, STATUS, BoStatus.ACTIVED.value(), true));
		po.setIsCreateTable(MapUtil.getString(boDefJson, IS_CREATE_TABLE, "N", true));

		po.setName(MapUtil.getString(boDefJson, "tableDesc"));
		po.setCode(MapUtil.getString(boDefJson, "tableName"));
		po.setDesc(MapUtil.getString(boDefJson, "tableDesc"));
		po.setBoType(MapUtil.getString(boDefJson, BOTYPE, BoType.OBJECT.getValue(), true));
		po.setState(MapUtil.getString(boDefJson, STATE, BoState.NEW.getValue(), true));
		po.setDsAlias(MapUtil.getString(boDefJson, DSALIAS));
		po.setDsName(MapUtil.getString(boDefJson, DSNAME));

		// pk, fk and fromAttr default to "" so toLowerCase has a string to work on; the lowercased
		// value is then converted by dbFieldToField.
		po.setPk(StringDBUtil.dbFieldToField(MapUtil.getString(boDefJson, PK, "").toLowerCase()));
		po.setTypeId(MapUtil.getString(boDefJson, TYPEID));
		po.setOptions(MapUtil.getString(boDefJson, OPTIONS));

		po.setFk(StringDBUtil.dbFieldToField(MapUtil.getString(boDefJson, FK, "").toLowerCase()));
		po.setFromAttr(StringDBUtil.dbFieldToField(MapUtil.getString(boDefJson, FROMATTR, "").toLowerCase()));
		po.setRelation(MapUtil.getString(boDefJson, RELATION));
		// Here dataFormat defaults to JSON, whereas parseBoDef leaves it as given.
		po.setDataFormat(MapUtil.getString(boDefJson, DATA_FORMAT, DataFormat.JSON.value(), true));
		if (boDefJson.containsKey(ATTRS)) {
			parseBoAttrsFromDB(po, boDefJson);
		}
		if (boDefJson.containsKey(SUB_BODEFS)) {
			List<Object> subBoDefsJson = (List<Object>) MapUtil.get(boDefJson, SUB_BODEFS, List.class, null);
			List<BoDefPo> subDefList = new ArrayList<>();
			for (int i = 0; i < subBoDefsJson.size(); i++) {
				Object json = subBoDefsJson.get(i);
				// Unlike parseBoDef, children are not linked to a parent attribute through
				// fkRelAttribute.
				BoDefPo subDef = parseBoDefFromDB((Map<String, Object>) json);
				subDefList.add(subDef);
			}
			po.setSubDefList(subDefList);
		}
		return po;

	}
	
	private void parseBoAttrsFromDB(BoDefPo po, Map<String, Object> boDefJson) {
		// Each attribute gets a new id from UniqueIdUtil, and no sn is assigned on this path.
		List<Map<String, Object>> attrsJson = (List<Map<String, Object>>) MapUtil.get(boDefJson, ATTRS, List.class, new ArrayList<Map<String, Object>>());
		List<BoAttributePo> attrList = new ArrayList<>();
		for (int i = 0; i < attrsJson.size(); i++) {
			Map<String, Object> attrJson = attrsJson.get(i);
			BoAttributePo attr = parseBoAttrFromDB(attrJson);
			if (null != attr) {
				attr.setId(UniqueIdUtil.getId());
				attrList.add(attr);
			}
		}

		po.setAttrList(attrList);
	}

	private BoAttributePo parseBoAttrFromDB(Map<String, Object> columnJson) {
		if (columnJson == null) {
			return null;
		}
		BoAttributePo po = new BoAttributePo();
		// The code is the column name lowercased and converted, while fieldName keeps the raw
		// column name.
		po.setCode(StringDBUtil.dbFieldToField(MapUtil.getString(columnJson, "code").toLowerCase()));
		po.setFieldName(MapUtil.getString(columnJson, "code"));
		setPoAttrs(columnJson, po);
		return po;
	}

	/**
	 * Shared by both parse paths: type is fixed to "base", and timestamp, datetime and time are
	 * stored as "date". The later checks still use the original dataType string.
	 */
	private void setPoAttrs(Map<String, Object> columnJson, BoAttributePo po) {
		po.setName(MapUtil.getString(columnJson, "name"));
		po.setDesc(MapUtil.getString(columnJson, "desc"));
		po.setDefValue(MapUtil.getString(columnJson, "defValue"));
		po.setType("base");
		String dataType = MapUtil.getString(columnJson, "dataType");
		po.setDataType(dataType);
		if ("timestamp".equals(dataType) || "datetime".equals(dataType) || "time".equals(dataType)) {
			po.setDataType("date");
		}
		int attrLength = MapUtil.get(columnJson, "attrLength", Integer.class, 0);
		int precision = MapUtil.get(columnJson, "precision", Integer.class,0);
		// Length is set only for varchar and number. For example, varchar with attrLength 0 or
		// missing gets 200; number with no length gets 18, and a precision of -3 becomes 0.
		if ("varchar".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 200;
			}
			po.setAttrLength(attrLength);
		} else if ("number".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 18;
			}
			po.setAttrLength(attrLength);
			if (precision < 0) {
				precision = 0;
			}
			po.setPrecision(precision);
		}
		po.setFormat(MapUtil.getString(columnJson, "format"));
		// isNull defaults to "Y" and isIndex to "N".
		po.setIsNull(MapUtil.getString(columnJson, "isNull", "Y", true));
		po.setIsIndex(MapUtil.getString(columnJson, "isIndex", "N", false));
	}

	@Override
	public void updateFromTable(BoDefPo po, Map<String, Table> tableMap) {
		if (BeanUtils.isEmpty(po) || BeanUtils.isEmpty(tableMap)) {
			return;
		}
		if (tableMap.containsKey(po.getId())) {
			Table table = tableMap.get(po.getId());
			List<Column> cols = table.getColumnList();
			parseBoAttrsFromTable(po, cols);
			if (BeanUtils.isNotEmpty(po.getSubDefList())) {
				List<BoDefPo> subDefs = po.getSubDefList();
				for (BoDefPo subDef : subDefs) {
					updateFromTable(subDef, tableMap);
				}
			}
		}
	}

	/**
	 * The whole attribute list is replaced with one built from the columns, and each attribute
	 * gets a new id.
	 */
	private void parseBoAttrsFromTable(BoDefPo po, List<Column> cols) {
		List<BoAttributePo> attrList = new ArrayList<>();
		for (int i = 0; i < cols.size(); i++) {
			BoAttributePo attr = parseBoAttrFromTable(cols.get(i));
			if (null != attr) {
				attr.setId(UniqueIdUtil.getId());
				attrList.add(attr);
			}
		}
		po.setAttrList(attrList);
	}

	/**
	 * Unlike setPoAttrs, date-like column types are not collapsed to "date" here.
	 */
	private BoAttributePo parseBoAttrFromTable(Column col) {
		if (col == null) {
			return null;
		}
		BoAttributePo po = new BoAttributePo();
		po.setCode(StringDBUtil.dbFieldToField(col.getName().toLowerCase()));
		po.setFieldName(col.getName());
		po.setName(col.getComment());
		po.setDesc(col.getComment());
		po.setType("base");
		String dataType = col.getColumnType();
		po.setDataType(dataType);
		// A positive intLen wins over charLen, e.g. intLen 0 and charLen 64 give length 64.
		int attrLength = col.getIntLen() > 0 ? col.getIntLen() : col.getCharLen();
		int precision = col.getDecimalLen();
		if ("varchar".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 200;
			}
			po.setAttrLength(attrLength);
		} else if ("number".equals(dataType)) {
			if (attrLength <= 0) {
				attrLength = 18;
			}
			po.setAttrLength(attrLength);
			if (precision < 0) {
				precision = 0;
			}
			po.setPrecision(precision);
		}
		po.setIsNull(col.getIsNull());
		po.setIsIndex(col.getIsIndex());

		return po;
	}

}
