/*
 * Result of saving business data. It records the save mode, the operations done on the table and
 * on the instance, the id of the saved main record, and the definition and data model that were
 * used.
 */
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

import java.io.Serializable;

/**
 * <pre>
 * 描述：业务数据保存结果
 * </pre>
 */
public class BoResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 保存方式：table / instance / all */
	private String saveMode;
	/** 物理表保存的操作：add / upd */
	private String op;
	/** 实例保存的操作：add / upd */
	private String action;
	/** 保存的主数据 id */
	private String resultId;
	/**
	 * Both references are stored exactly as the setters receive them. Serializing this object
	 * therefore needs BoDefPo to be Serializable as well, while DataObjectModel already is.
	 */
	private BoDefPo boDef;
	private DataObjectModel dataObject;

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public DataObjectModel getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObjectModel dataObject) {
		this.dataObject = dataObject;
	}
}
