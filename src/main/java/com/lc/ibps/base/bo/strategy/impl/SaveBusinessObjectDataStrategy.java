/*
 * Business-object data strategy for saving. It evicts the object's id from the instance repository
 * whether the save succeeds or fails, while the before hook does nothing and every hook returns
 * null.
 */
package com.lc.ibps.base.bo.strategy.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.strategy.BusinessObjectDataStrategy;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;

import org.springframework.stereotype.Service;

@Service
public class SaveBusinessObjectDataStrategy implements
		BusinessObjectDataStrategy {

	/**
	 * Looked up lazily from the application context on first use rather than injected, then reused
	 * by later calls.
	 */
	private BoInstanceRepository boInstance;

	@Override
	public Object before(DataObjectModel dataObjectModel, Object... objs) {
		return null;
	}

	@Override
	public Object after(DataObjectModel dataObjectModel, Object... objs) {
		getBoInstance().evict(dataObjectModel.getId());
		return null;
	}

	@Override
	public Object failure(DataObjectModel dataObjectModel, Throwable throwable,
			Object... objs) {
		getBoInstance().evict(dataObjectModel.getId());
		return null;
	}

	public BoInstanceRepository getBoInstance() {
		if (BeanUtils.isEmpty(boInstance)) {
			boInstance = AppUtil.getBean(BoInstanceRepository.class);
		}

		return boInstance;
	}

}
