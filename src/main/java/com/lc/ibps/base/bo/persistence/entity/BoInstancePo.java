/*
 * Form data of a definition kept as one JSON instance row.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.util.Date;

/**
 * Plain bean with a String id; BoInstanceBuilder fills id, defId, instData and createTime but
 * never sets createBy.
 */
public class BoInstancePo implements PO<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	/**
	 * The whole instance's data as one string, copied unchanged from the model's data; nothing
	 * here parses it.
	 */
	private String instData;
	private String createBy;
	/**
	 * Copied from the model, so it holds whatever the model carries, null included.
	 */
	private Date createTime;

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

	public String getInstData() {
		return instData;
	}

	public void setInstData(String instData) {
		this.instData = instData;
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
}
