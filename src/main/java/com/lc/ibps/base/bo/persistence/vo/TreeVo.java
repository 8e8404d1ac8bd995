/*
 * Holds one node of a tree, carrying names, type labels and an icon; nodes keep no child list, so
 * the tree exists only through each node's parentId matching another node's id.
 */
package com.lc.ibps.base.bo.persistence.vo;

import java.io.Serializable;

/**
 * <pre>
 * 描述：业务对象树的节点（对象或属性）
 * </pre>
 */
public class TreeVo implements Serializable {

	/**
	 * Fixed serial version; changing it breaks deserializing instances stored under the old value.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String code;
	/**
	 * Id of the parent node; nothing here checks that such a node exists.
	 */
	private String parentId;
	/** 数据类型：对象为 table，属性为属性的数据类型 */
	private String dataType;
	/** 节点类型：table / subTable / field / subField */
	private String type;
	/** 所属对象的编码 */
	private String tableCode;
	private String icon;
	/** 属性的格式 */
	private String format;

	/**
	 * Leaves every field null, for filling later through the setters.
	 */
	public TreeVo() {
	}

	/**
	 * Delegates to the nine-argument constructor with format left null, for nodes that carry no
	 * format.
	 */
	public TreeVo(String id, String name, String code, String parentId, String dataType, String type,
			String tableCode, String icon) {
		this(id, name, code, parentId, dataType, type, tableCode, icon, null);
	}

	/**
	 * Stores every argument as given with no checks, so null or empty values pass through
	 * unchanged.
	 */
	public TreeVo(String id, String name, String code, String parentId, String dataType, String type,
			String tableCode, String icon, String format) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.parentId = parentId;
		this.dataType = dataType;
		this.type = type;
		this.tableCode = tableCode;
		this.icon = icon;
		this.format = format;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTableCode() {
		return tableCode;
	}

	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
