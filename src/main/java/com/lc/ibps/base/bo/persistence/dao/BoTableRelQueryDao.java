/*
 * Read DAO of table relations.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

public interface BoTableRelQueryDao extends IQueryDao<String, BoTableRelPo> {

	/**
	 * Relations whose parent id is the given one.
	 */
	List<BoTableRelPo> findByParentId(String parentId);

	/**
	 * The relation joining one parent and one sub, found by both ids.
	 */
	BoTableRelPo getByPSID(String parentId, String subId);

	/**
	 * Relations narrowed by parent id together with path.
	 */
	List<BoTableRelPo> findByPP(String parentId, String path);
}
