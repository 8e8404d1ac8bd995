/*
 * Business-object definition: one row per code and version. The attributes, sub-definitions and
 * relations are filled by the repository; the pk/fk helpers resolve attribute codes in attrList.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Its three list fields start as empty lists and their setters replace null with a new empty list,
 * so getAttrList, getSubDefList and getBoDefRelList never return null.
 */
public class BoDefPo implements IBoDef, PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String code;
	private String name;
	private String desc;
	private String typeId;
	private String boType;
	private String isMain;
	/**
	 * Paired with code to identify a row; BoDefQueryDao.getMaxVersion returns the highest version
	 * stored for a code.
	 */
	private Integer version;
	private String isCreateTable;
	private String state;
	private String status;
	private String dataFormat;
	private String dsAlias;
	private String dsName;
	/**
	 * Holds an attribute code, not an attribute id; getPkAttr resolves it through getAttr.
	 */
	private String pk;
	private String options;
	private String createBy;
	private Date createTime;

	private String tblName;
	private String path;
	private String saveType;
	/**
	 * Attribute code of the foreign key, resolved by getFkAttr; together with fromAttr, relation
	 * and path it carries the same-named values a BoDefRelPo holds.
	 */
	private String fk;
	private String fromAttr;
	private String relation;
	private BoAttributePo fkRelAttribute;
	private Integer versionCount;
	private List<BoAttributePo> attrList = new ArrayList<>();
	private List<BoDefPo> subDefList = new ArrayList<>();
	private List<BoDefRelPo> boDefRelList = new ArrayList<>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getBoType() {
		return boType;
	}

	public void setBoType(String boType) {
		this.boType = boType;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}

	@Override
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getIsCreateTable() {
		return isCreateTable;
	}

	public void setIsCreateTable(String isCreateTable) {
		this.isCreateTable = isCreateTable;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public String getFromAttr() {
		return fromAttr;
	}

	public void setFromAttr(String fromAttr) {
		this.fromAttr = fromAttr;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public BoAttributePo getFkRelAttribute() {
		return fkRelAttribute;
	}

	public void setFkRelAttribute(BoAttributePo fkRelAttribute) {
		this.fkRelAttribute = fkRelAttribute;
	}

	public Integer getVersionCount() {
		return versionCount;
	}

	public void setVersionCount(Integer versionCount) {
		this.versionCount = versionCount;
	}

	public List<BoAttributePo> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<BoAttributePo> attrList) {
		// A non-null list is kept by reference, not copied, so later changes by the caller show up
		// in getAttr and getCommonAttrList.
		this.attrList = attrList == null ? new ArrayList<>() : attrList;
	}

	public List<BoDefPo> getSubDefList() {
		return subDefList;
	}

	public void setSubDefList(List<BoDefPo> subDefList) {
		// Same null rule; addSubDef then edits whichever list was passed in.
		this.subDefList = subDefList == null ? new ArrayList<>() : subDefList;
	}

	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void setBoDefRelList(List<BoDefRelPo> boDefRelList) {
		this.boDefRelList = boDefRelList == null ? new ArrayList<>() : boDefRelList;
	}

	/** The attribute with the given code (ignoring case), or null. */
	public BoAttributePo getAttr(String code) {
		// A null or blank code returns null before the loop, so a definition whose pk or fk is
		// unset yields no key attribute.
		if (StringUtil.isBlank(code)) {
			return null;
		}
		for (BoAttributePo attr : attrList) {
			// The first match in list order wins, and an attribute with a null code never matches.
			// Example: with attributes ID then id and pk Id, the ID one is returned.
			if (code.equalsIgnoreCase(attr.getCode())) {
				return attr;
			}
		}
		return null;
	}

	/**
	 * Hidden from JSON so the derived value is not serialized beside attrList, which already
	 * contains it.
	 */
	@JsonIgnore
	public BoAttributePo getPkAttr() {
		return getAttr(pk);
	}

	@JsonIgnore
	public BoAttributePo getFkAttr() {
		return getAttr(fk);
	}

	/** The attributes other than the primary-key and foreign-key ones. */
	@JsonIgnore
	public List<BoAttributePo> getCommonAttrList() {
		// pk and fk are looked up once, then each attribute is compared by reference, so only the
		// exact objects getAttr returned are left out; another attribute whose code differs only
		// in case stays. Example: attributes id, parent_id, name with pk ID and fk parent_id give
		// a list of just name. When pk or fk is unset the lookup gives null, which no non-null
		// attribute equals, so nothing extra is dropped.
		BoAttributePo pkAttr = getPkAttr();
		BoAttributePo fkAttr = getFkAttr();
		// A new list on every call; changing it does not touch attrList.
		List<BoAttributePo> list = new ArrayList<>();
		for (BoAttributePo attr : attrList) {
			if (attr != pkAttr && attr != fkAttr) {
				list.add(attr);
			}
		}
		return list;
	}

	/** Adds a sub-definition, replacing an entry with the same id. */
	public void addSubDef(BoDefPo sub) {
		for (int i = 0; i < subDefList.size(); i++) {
			// An entry is replaced in place only when the incoming id is non-null and equal; a sub
			// with a null id is appended on every call. Example: with [A(id 1), B(id 2)], adding
			// B2 with id 2 gives [A, B2], keeping B's position.
			if (sub.getId() != null && sub.getId().equals(subDefList.get(i).getId())) {
				subDefList.set(i, sub);
				return;
			}
		}
		subDefList.add(sub);
	}
}
