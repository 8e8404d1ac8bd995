/*
 * Business-object data strategy for saving uploads. Its before, after and failure hooks all do
 * nothing and return null, so it adds no work around the operation it wraps.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.strategy.BusinessObjectDataStrategy;

import org.springframework.stereotype.Service;

@Service
public class SaveUploadBusinessObjectDataStrategy implements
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
