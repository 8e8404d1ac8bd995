/*
 * Request to check whether business object codes exist; it nests one request per sub object, so a
 * whole tree is checked in one call.
 */
package com.lc.ibps.base.bo.model;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：业务对象编码是否存在的检查请求（含子对象）
 * </pre>
 */
public class CheckCodeVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String boDefId;
	private String boCode;
	/**
	 * May be null when no sub objects are sent; the getter returns it as it is and does not create
	 * an empty list.
	 */
	private List<CheckCodeVo> subCheckCodeVoList;

	public String getBoDefId() {
		return boDefId;
	}

	public void setBoDefId(String boDefId) {
		this.boDefId = boDefId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	public List<CheckCodeVo> getSubCheckCodeVoList() {
		return subCheckCodeVoList;
	}

	public void setSubCheckCodeVoList(List<CheckCodeVo> subCheckCodeVoList) {
		this.subCheckCodeVoList = subCheckCodeVoList;
	}
}
