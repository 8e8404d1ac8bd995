/*
 * Column of a table generated from a definition. The physical attributes come from DefaultColumn;
 * defId is filled from the attribute-column link on load and is not stored here.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.persistence.entity.PO;

public class BoColumnPo extends DefaultColumn implements PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String tableId;
	private String desc;
	private String format;
	private Integer index;
	private String defId;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}
}
