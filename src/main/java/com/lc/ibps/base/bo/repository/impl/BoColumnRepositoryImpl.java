/*
 * Repository for BoColumnPo records over AbstractRepository that reads through the lazily injected
 * BoColumnQueryDao and lists columns by table id.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BoColumnRepositoryImpl extends AbstractRepository<String,BoColumnPo,BoColumn> implements BoColumnRepository{

	@Resource
	@Lazy
	private BoColumnQueryDao boColumnQueryDao;
	
	@Override
	public Class<BoColumnPo> getPoClass() {
		return BoColumnPo.class;
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getQueryDao() {
		return boColumnQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoColumnPo> findByTableId(String tableId) {
		// Passes the row key "findByTableId" and the id key "findIdsByTableId" with tableId as a
		// bare argument, the same pairing BoAttrColumnRepositoryImpl uses for its table lookup.
		return this.findByKey("findByTableId", "findIdsByTableId", tableId);
	}
}
