/*
 * Repository for BoAttrColumnPo records built on AbstractRepository. List lookups hand the base
 * class a row statement key, an id statement key and the argument. Single lookups call the query
 * DAO directly and pass its result through transferPo. Its cache name "ibps.bo" is the same one
 * the other repositories in this package return.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BoAttrColumnRepositoryImpl extends AbstractRepository<String,BoAttrColumnPo,BoAttrColumn> implements BoAttrColumnRepository{
	
	@Resource
	@Lazy
	private BoAttrColumnQueryDao boAttrColumnQueryDao;
	
	@Override
	public Class<BoAttrColumnPo> getPoClass() {
		return BoAttrColumnPo.class;
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getQueryDao() {
		return boAttrColumnQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoAttrColumnPo> findByDefId(String defId) {
		return findByKey("findByDefId","findIdsByDefId",defId);
	}

	@Override
	public List<BoAttrColumnPo> findByTableId(String tableId) {
		return findByKey("findByTableId","findIdsByTableId",tableId);
	}

	@Override
	public BoAttrColumnPo getByDefIdAttrCode(String defId, String attrCode) {
		// Queries the DAO with the "getIdByDefIdAttrCode" key rather than a plain "getBy" key, and
		// the row reaches the caller only after transferPo. The three getBy methods below follow
		// the same two steps with other keys and parameters.
		BoAttrColumnPo po = boAttrColumnQueryDao.getByKey("getIdByDefIdAttrCode", b().a("defId", defId).a("attrCode", attrCode).p());
		return transferPo(po);
	}

	@Override
	public BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName) {
		BoAttrColumnPo po = boAttrColumnQueryDao.getByKey("getIdByDefIdFieldName", b().a("defId", defId).a("fieldName", fieldName).p());
		return transferPo(po);
	}

	@Override
	public BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName) {
		BoAttrColumnPo po = boAttrColumnQueryDao.getByKey("getIdByDefIdTableIdFieldName", b().a("defId", defId).a("tableId", tableId).a("fieldName", fieldName).p());
		return transferPo(po);
	}

	@Override
	public BoAttrColumnPo getByTableIdFieldName(String tableId, String fieldName) {
		BoAttrColumnPo po = boAttrColumnQueryDao.getByKey("getIdByTableIdFieldName", b().a("tableId", tableId).a("fieldName", fieldName).p());
		return transferPo(po);
	}

}
