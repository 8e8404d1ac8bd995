/*
 * Bundles definitions and their relations for import and export; both add methods skip entries
 * already held, so gathering the same one twice keeps one copy.
 */
package com.lc.ibps.base.bo.persistence.vo;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.core.util.BeanUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 描述：业务对象定义导入导出的数据（定义及其关系）
 * </pre>
 */
public class BoDefImpExpVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BoDefPo> boDefList;
	/**
	 * Created eagerly so addBoDefRelList works without a prior setter call.
	 */
	private List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();

	public BoDefImpExpVo() {
		this(new ArrayList<BoDefPo>());
	}

	/**
	 * Kept by reference, so addBoDef appends to the caller's list, which must not be null by then.
	 */
	public BoDefImpExpVo(List<BoDefPo> boDefList) {
		this.boDefList = boDefList;
	}

	/**
	 * 添加定义，相同 id 的定义只保留一个。
	 */
	public void addBoDef(BoDefPo boDef) {
		for (BoDefPo po : boDefList) {
			// A null id never counts as a match, so definitions with a null id are always
			// appended.
			if (po.getId() != null && po.getId().equals(boDef.getId())) {
				return;
			}
		}
		boDefList.add(boDef);
	}

	/**
	 * 添加关系，已有的关系不重复添加。
	 */
	public void addBoDefRelList(List<BoDefRelPo> relList) {
		if (BeanUtils.isEmpty(relList)) {
			return;
		}
		for (BoDefRelPo rel : relList) {
			// Duplicates are judged by BoDefRelPo.equals.
			if (!boDefRelList.contains(rel)) {
				boDefRelList.add(rel);
			}
		}
	}

	public List<BoDefPo> getBoDefList() {
		return boDefList;
	}

	public void setBoDefList(List<BoDefPo> boDefList) {
		this.boDefList = boDefList;
	}

	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void setBoDefRelList(List<BoDefRelPo> boDefRelList) {
		this.boDefRelList = boDefRelList;
	}
}
