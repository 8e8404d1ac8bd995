/*
 * Repository for BoDefRelPo relations that reads through BoDefRelQueryDao. Lists by parent id,
 * path prefix, parent plus path prefix, or sub id go through findByKey with a row key and an id
 * key. The single lookup by parent and sub id calls the DAO and passes the result through
 * transferPo.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoDefRel;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BoDefRelRepositoryImpl extends AbstractRepository<String,BoDefRelPo,BoDefRel> implements BoDefRelRepository{

	@Resource
	@Lazy
	private BoDefRelQueryDao boDefRelQueryDao;
	
	@Override
	public Class<BoDefRelPo> getPoClass() {
		return BoDefRelPo.class;
	}

	@Override
	protected IQueryDao<String, BoDefRelPo> getQueryDao() {
		return boDefRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}
	
    @Override
    public List<BoDefRelPo> findByParentId(String parentId) {
        // parentId goes in bare, while every other finder here wraps its arguments as named
        // parameters.
        return this.findByKey("findByParentId","findIdsByParentId",parentId);
    }

    @Override
    public List<BoDefRelPo> findByPath(String path) {
        // Appends "%" to path, so a LIKE-comparing statement returns every relation whose path
        // starts with the given one.
        return this.findByKey("findByPath","findIdsByPath",b().a("path", StringUtil.build(path,"%")).p());
    }

    @Override
    public List<BoDefRelPo> findByPP(String parentId,String path) {
        return this.findByKey("findByPP","findIdsByPP",b().a("parentId", parentId).a("path", StringUtil.build(path,"%")).p());
    }

    @Override
    public BoDefRelPo getByPSID(String parentId, String subId) {
    	BoDefRelPo po = boDefRelQueryDao.getByKey("getIdByPSID", b().a("parentId", parentId).a("subId", subId).p());
		return transferPo(po);
    }

    @Override
    public List<BoDefRelPo> findBySubId(String subId) {
        return findByKey("findBySubId","findIdsBySubId",b().a("subId",subId).p());
    }
}
