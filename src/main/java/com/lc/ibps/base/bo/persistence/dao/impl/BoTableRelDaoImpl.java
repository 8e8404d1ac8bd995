/*
 * Write-side DAO for BoTableRelPo that deletes relation rows by parent id or by path prefix,
 * through statement keys run by MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoTableRelDaoImpl extends MyBatisDaoImpl<String, BoTableRelPo> implements BoTableRelDao {
    private static final long serialVersionUID = -3458832524963546832L;

    @Override
    public String getNamespace() {
        return BoTableRelPo.class.getName();
    }

    @Override
    public void deleteByParentId(String parentId) {
        this.deleteByKey("deleteByParentId", parentId);
    }

    @Override
    public void deleteByPath(String path) {
        // The argument is path followed by "%", the SQL LIKE wildcard. When the statement compares
        // with LIKE, every row whose path starts with the given one is removed, not only an exact
        // match.
        this.deleteByKey("deleteByPath", StringUtil.build(path,"%"));
    }
}
