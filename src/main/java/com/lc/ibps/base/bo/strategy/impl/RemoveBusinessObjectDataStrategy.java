/*
 * Implements the remove-data hooks as no-ops: before, failure and after each return null without
 * touching the model.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.strategy.BusinessObjectDataStrategy;

import org.springframework.stereotype.Service;

/**
 * 方法功能:移除单Bo实例数据后的处理
 */
@Service
public class RemoveBusinessObjectDataStrategy implements BusinessObjectDataStrategy{

	/**
	 * 执行之前
	 */
	@Override
	public Object before(DataObjectModel model, Object... args) {
		// Nothing is prepared before removal.
		return null;
	}

	/**
	 * 执行失败
	 */
	@Override
	public Object failure(DataObjectModel model, Throwable thr, Object... args) {
		// Failures are not handled here.
		return null;
	}

	/**
	 * 执行之后
	 */
	@Override
	public Object after(DataObjectModel model, Object... args) {
		return null;
	}

}
