/*
 * Business-object data strategy for logical removal. Its before, after and failure hooks all do
 * nothing and return null, so running it around a removal adds no extra steps.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.strategy.BusinessObjectDataStrategy;

import org.springframework.stereotype.Service;

@Service
public class RemoveLogicBusinessObjectDataStrategy implements
		BusinessObjectDataStrategy {

	@Override
	public Object before(DataObjectModel dataObjectModel, Object... objs) {
		return null;
	}

	@Override
	public Object after(DataObjectModel dataObjectModel, Object... objs) {
		return null;
	}

	@Override
	public Object failure(DataObjectModel dataObjectModel, Throwable throwable,
			Object... objs) {
		return null;
	}
}
