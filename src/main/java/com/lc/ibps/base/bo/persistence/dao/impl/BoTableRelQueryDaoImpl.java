/*
 * Read-side counterpart to BoTableRelDaoImpl for BoTableRelPo rows: it lists relations of a
 * parent, fetches one relation by parent and sub id, and lists a parent's relations under a path
 * prefix.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BoTableRelQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoTableRelPo>
        implements BoTableRelQueryDao {
    private static final long serialVersionUID = 8900312532651506358L;

    @Override
    public String getNamespace() {
        return BoTableRelPo.class.getName();
    }

    @Override
    public List<BoTableRelPo> findByParentId(String parentId) {
        // Passes parentId as a bare value, while the other two methods wrap their arguments as
        // named parameters.
        return this.findByKey("findByParentId", parentId);
    }

    @Override
    public BoTableRelPo getByPSID(String parentId, String subId) {
        return this.getByKey("getByPSID", b().a("parentId", parentId).a("subId", subId).p());
    }

    @Override
    public List<BoTableRelPo> findByPP(String parentId, String path) {
        // Path gets a trailing "%" wildcard, as in BoTableRelDaoImpl.deleteByPath, so a LIKE
        // comparison matches every path beginning with the given one.
        return this.findByKey("findByPP", b().a("parentId", parentId).a("path", StringUtil.build(path, "%")).p());
    }
}
