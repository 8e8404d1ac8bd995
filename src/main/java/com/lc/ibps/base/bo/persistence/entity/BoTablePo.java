/*
 * Table generated from a definition (one row per definition code). columnList is the Table view of
 * boColumnList: a separate mutable list holding the same BoColumnPo objects, reset by
 * setBoColumnList. The relation and business-row fields are set while loading or saving data.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * getPrimayKey, getForeignKey and getColumn read columnList, not boColumnList, so they see only
 * what setBoColumnList last copied in.
 */
public class BoTablePo implements Table, PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String comment;
	private String desc;
	private String defCode;
	private Integer defVersion;
	private String tableType;
	private String dsAlias;
	private String isExternal;
	/**
	 * pkColumn and fkColumn hold column names as plain strings; nothing here checks them against
	 * columnList.
	 */
	private String pkColumn;
	private String fkColumn;
	private Date createTime;

	private String fromColumn;
	private String relation;
	private String path;
	/**
	 * A primitive, so it reads false until setAdd is called.
	 */
	private boolean add;
	private String bizId;
	private String parentId;
	private Column fkRelColumn;
	/**
	 * Adding to the list returned by getBoColumnList leaves columnList unchanged, since only
	 * setBoColumnList rebuilds it.
	 */
	private List<BoColumnPo> boColumnList = new ArrayList<>();
	private List<Column> columnList = new ArrayList<>();
	/**
	 * Direct sub tables only; deeper levels sit in each sub's own list.
	 */
	private List<BoTablePo> subTableList = new ArrayList<>();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDefCode() {
		return defCode;
	}

	public void setDefCode(String defCode) {
		this.defCode = defCode;
	}

	public Integer getDefVersion() {
		return defVersion;
	}

	public void setDefVersion(Integer defVersion) {
		this.defVersion = defVersion;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(String isExternal) {
		this.isExternal = isExternal;
	}

	public String getPkColumn() {
		return pkColumn;
	}

	public void setPkColumn(String pkColumn) {
		this.pkColumn = pkColumn;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(String fkColumn) {
		this.fkColumn = fkColumn;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getFromColumn() {
		return fromColumn;
	}

	public void setFromColumn(String fromColumn) {
		this.fromColumn = fromColumn;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Column getFkRelColumn() {
		return fkRelColumn;
	}

	public void setFkRelColumn(Column fkRelColumn) {
		this.fkRelColumn = fkRelColumn;
	}

	public List<BoColumnPo> getBoColumnList() {
		return boColumnList;
	}

	public void setBoColumnList(List<BoColumnPo> boColumnList) {
		// Null becomes a new empty list; a non-null list is kept by reference, not copied.
		this.boColumnList = boColumnList == null ? new ArrayList<>() : boColumnList;
		// Rebuilt as a copy holding the same column objects. Example: passing [c1, c2] puts c1 and
		// c2 in both lists; a later add to either list is not seen by the other, but a change to
		// c1 itself shows in both.
		this.columnList = new ArrayList<>(this.boColumnList);
	}

	/**
	 * Hidden from JSON, so only boColumnList is serialized for the columns.
	 */
	@JsonIgnore
	public List<Column> getColumnList() {
		return columnList;
	}

	public List<BoTablePo> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<BoTablePo> subTableList) {
		this.subTableList = subTableList == null ? new ArrayList<>() : subTableList;
	}

	@JsonIgnore
	public List<Column> getPrimayKey() {
		List<Column> list = new ArrayList<>();
		for (Column column : columnList) {
			// Only an isPk of Y, ignoring case, counts; null or any other value does not. Example:
			// columns id (Y), code (y), name (N) give [id, code], in list order.
			if ("Y".equalsIgnoreCase(column.getIsPk())) {
				list.add(column);
			}
		}
		return list;
	}

	@JsonIgnore
	public List<Column> getForeignKey() {
		List<Column> list = new ArrayList<>();
		for (Column column : columnList) {
			// Same rule with isFk; a new list is built on each call, so editing it leaves
			// columnList alone.
			if ("Y".equalsIgnoreCase(column.getIsFk())) {
				list.add(column);
			}
		}
		return list;
	}

	/** The column with the given name (ignoring case), or null. */
	public Column getColumn(String name) {
		// A null name returns null at once; otherwise the first column in list order whose name
		// matches ignoring case is returned.
		if (name == null) {
			return null;
		}
		for (Column column : columnList) {
			if (name.equalsIgnoreCase(column.getName())) {
				return column;
			}
		}
		return null;
	}

	public boolean hasColumn(String name) {
		// True whenever getColumn finds a match, so the test ignores case too.
		return getColumn(name) != null;
	}

	public boolean hasSub() {
		// Checks direct sub tables only.
		return !subTableList.isEmpty();
	}

	/** Adds a sub table, replacing an entry with the same id. */
	public void addSubTable(BoTablePo sub) {
		for (int i = 0; i < subTableList.size(); i++) {
			// Replaced in place only when the incoming id is non-null and equal; a sub with a null
			// id is appended on every call, so the same unsaved table added twice appears twice.
			if (sub.getId() != null && sub.getId().equals(subTableList.get(i).getId())) {
				subTableList.set(i, sub);
				return;
			}
		}
		subTableList.add(sub);
	}

	/** The direct sub table with the given name (ignoring case), or null. */
	public BoTablePo getSubTableByName(String name) {
		for (BoTablePo sub : subTableList) {
			// Subs with a null name are skipped, and a null argument matches nothing since
			// equalsIgnoreCase(null) is false; deeper levels are not searched.
			if (sub.getName() != null && sub.getName().equalsIgnoreCase(name)) {
				return sub;
			}
		}
		return null;
	}
}
