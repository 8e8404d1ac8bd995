/*
 * Parent-to-sub relation between the tables generated from definitions; path is the
 * dot-joined chain of table ids.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.PO;

/**
 * Persistent entity keyed by a String id through PO<String>; it enforces nothing, and each setter
 * stores its argument as given, null included.
 */
public class BoTableRelPo implements PO<String> {
	/**
	 * Fixed serial version; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Together with subId this names the two ends of one relation; BoTableRelRepository.getByPSID
	 * looks a relation up by exactly this pair.
	 */
	private String parentId;
	private String subId;
	private String fkColumn;
	private String fromColumn;
	private String relation;
	/**
	 * A plain String; nothing here checks it against parentId and subId.
	 */
	private String path;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(String fkColumn) {
		this.fkColumn = fkColumn;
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
}
