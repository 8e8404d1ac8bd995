/*
 * Write DAO of definition attributes.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoAttributeDao extends IDao<String, BoAttributePo> {

	/**
	 * Deletes every attribute row stored under the given definition id in one call, rather than
	 * row by row.
	 */
	void deleteByDefId(String defId);
}
