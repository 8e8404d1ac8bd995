/*
 * Link between an attribute of a definition and the physical column that stores it.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.api.bo.model.IBoAttrColumn;
import com.lc.ibps.base.framework.persistence.entity.PO;

/**
 * Plain bean with a String id; setters store values unchecked.
 */
public class BoAttrColumnPo implements IBoAttrColumn, PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	/**
	 * Attribute code within the definition; BoDefPo.getAttr matches such codes ignoring case.
	 */
	private String attrCode;
	/**
	 * Id of the generated table that owns the column named by fieldName.
	 */
	private String tableId;
	/**
	 * Physical column name, the value copied into BoAttributePo.fieldName when attributes are
	 * loaded.
	 */
	private String fieldName;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
