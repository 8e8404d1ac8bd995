/*
 * Gives read access to table relation records, using the same "ibps.bo" cache region as the
 * definition repository. Path-based lookups pass the path with "%" appended; for example, "A.B"
 * becomes "A.B%". getByPSID first finds the id for a parent and sub pair through a key query, then
 * loads the full record with get. It returns null when no pair matches.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoTableRel;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
public class BoTableRelRepositoryImpl extends AbstractRepository<String, BoTableRelPo, BoTableRel> implements BoTableRelRepository {

    @Resource
    @Lazy
    private BoTableRelQueryDao boTableRelQueryDao;

    @Override
    public Class<BoTableRelPo> getPoClass() {
        return BoTableRelPo.class;
    }

    @Override
    protected IQueryDao<String, BoTableRelPo> getQueryDao() {
        return boTableRelQueryDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bo";
    }


    @Override
    public List<BoTableRelPo> findByParentId(String parentId) {
        return findByKey("findByParentId", "findIdsByParentId", parentId);
    }

    @Override
    public List<BoTableRelPo> findByPath(String path) {
        return findByKey("findByPath", "findIdsByPath", b().a("path", StringUtil.build(path, "%")).p());
    }

    @Override
    public List<BoTableRelPo> findByPP(String parentId, String path) {
        // Both the parent id and the path pattern are passed, so results are narrowed to one
        // parent within a path branch.
        return findByKey("findByPP", "findIdsByPP", b().a("parentId", parentId).a("path", StringUtil.build(path, "%")).p());
    }

    @Override
    public BoTableRelPo getByPSID(String parentId, String subId) {
        BoTableRelPo po = boTableRelQueryDao.getByKey("getIdByPSID", b().a("parentId", parentId).a("subId", subId).p());
        if (BeanUtils.isEmpty(po)) {
            return null;
        }
        return this.get(po.getId());
    }
}
