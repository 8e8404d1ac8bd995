/*
 * Looks up a business-object table by definition code and version by delegating directly to the
 * lazily injected BoTableRepository, with no argument checks.
 */
package com.lc.ibps.base.bo.service.impl;

import com.lc.ibps.api.bo.service.IBoTableService;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoTableRepository;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class BoTableServiceImpl implements IBoTableService {
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Override
	public BoTablePo getByDefCode(String defCode, Integer version) {
		return boTableRepository.getByDefCode(defCode, version);
	}
	
}
