/*
 * Parent-to-sub relation between definitions; path is the dot-joined chain of definition ids.
 * Equal when the ids are equal.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.PO;

public class BoDefRelPo implements PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * parentId and subId are definition ids, the two ends of the relation that getByPSID in the
	 * query DAO looks up together.
	 */
	private String parentId;
	private String subId;
	private String fk;
	private String fromAttr;
	private String relation;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Equal only when both carry the same non-null id; an instance without an id equals only
		// itself, and null or another type never matches since instanceof fails.
		return id != null && obj instanceof BoDefRelPo && id.equals(((BoDefRelPo) obj).id);
	}

	@Override
	public int hashCode() {
		// Mirrors equals: the id's hash when set, otherwise the identity hash. Setting the id
		// after the object is in a hash set changes its hash, so a later lookup may miss it.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}
}
