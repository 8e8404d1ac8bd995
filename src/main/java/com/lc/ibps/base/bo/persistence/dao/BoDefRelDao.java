/*
 * Write DAO of definition relations; deleteByPath removes every relation whose path starts with
 * the given one.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoDefRelDao extends IDao<String, BoDefRelPo> {

	void deleteByParentId(String parentId);

	void deleteBySubId(String subId);

	void deleteByPath(String path);
}
