/*
 * Runs read-only lookups of BoTablePo records through MyBatisQueryDaoImpl. Each method names a
 * statement key and its arguments, and the base class executes it within the namespace below.
 * Lookups are by definition code (optionally with version), by parent id, or with no argument.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BoTableQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoTablePo> implements BoTableQueryDao {
    private static final long serialVersionUID = 2267469069180459192L;

    @Override
    public String getNamespace() {
        return BoTablePo.class.getName();
    }

    @Override
    public BoTablePo getByDefCode(String defCode) {
        return this.getByKey("getByDefCode", b().a("defCode", defCode).p());
    }

    @Override
    public BoTablePo getByDefCode(String defCode, Integer defVersion) {
        // Shares the "getByDefCode" statement key with the one-argument overload and adds
        // defVersion. The other overload sends no defVersion at all.
        return this.getByKey("getByDefCode", b().a("defCode", defCode).a("defVersion", defVersion).p());
    }

    @Override
    public List<BoTablePo> findByParentId(String parentId) {
        return this.findByKey("findByParentId", b().a("parentId", parentId).p());
    }

    @Override
    public List<BoTablePo> findByMainBodef() {
        return this.findByKey("findByMainBodef");
    }
}
