/*
 * Write DAO of table relations; deleteByPath removes every relation whose path starts with the
 * given one.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoTableRelDao extends IDao<String, BoTableRelPo> {

	void deleteByParentId(String parentId);

	void deleteByPath(String path);
}
