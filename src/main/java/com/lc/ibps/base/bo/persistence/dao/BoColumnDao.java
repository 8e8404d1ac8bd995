/*
 * Write DAO of generated-table columns.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoColumnDao extends IDao<String, BoColumnPo> {

	/**
	 * Deletes all column rows of the given generated table in one call, keyed by table id.
	 */
	void deleteByTableId(String tableId);
}
