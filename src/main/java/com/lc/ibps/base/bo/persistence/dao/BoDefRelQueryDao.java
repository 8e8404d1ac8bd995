/*
 * Read DAO of definition relations.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

public interface BoDefRelQueryDao extends IQueryDao<String, BoDefRelPo> {

	/**
	 * Relations in which the given definition is the parent.
	 */
	List<BoDefRelPo> findByParentId(String parentId);

	/**
	 * The one relation joining a given parent and sub definition, found by both ids.
	 */
	BoDefRelPo getByPSID(String parentId, String subId);

	List<BoDefRelPo> findBySubId(String subId);

	/**
	 * Relations narrowed by parent id together with path.
	 */
	List<BoDefRelPo> findByPP(String parentId, String path);
}
