/*
 * Read DAO of definition attributes.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

public interface BoAttributeQueryDao extends IQueryDao<String, BoAttributePo> {

	/**
	 * Loads all attribute rows stored under one definition id; BoDefPo keeps such rows in its
	 * attrList.
	 */
	List<BoAttributePo> findByDefId(String defId);
}
