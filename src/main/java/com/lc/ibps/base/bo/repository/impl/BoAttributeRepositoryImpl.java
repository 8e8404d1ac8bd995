/*
 * Repository for BoAttributePo records built on AbstractRepository. It uses the lazily injected
 * BoAttributeQueryDao as its query source and offers a single finder by definition id.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoAttribute;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BoAttributeRepositoryImpl extends AbstractRepository<String,BoAttributePo,BoAttribute> implements BoAttributeRepository{
	@Resource
	@Lazy
	private BoAttributeQueryDao boAttributeQueryDao;
	
	@Override
	public Class<BoAttributePo> getPoClass() {
		return BoAttributePo.class;
	}

	@Override
	protected IQueryDao<String, BoAttributePo> getQueryDao() {
		return boAttributeQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the column and relation repositories in this package.
		return "ibps.bo";
	}

	@Override
	public List<BoAttributePo> findByDefId(String defId) {
		// The first key names the row statement and the second the id statement; both receive
		// defId as a bare argument.
		return findByKey("findByDefId","findIdsByDefId",defId);
	}

}
