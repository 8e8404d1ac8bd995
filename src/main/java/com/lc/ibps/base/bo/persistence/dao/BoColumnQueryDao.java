/*
 * Read DAO of generated-table columns.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

public interface BoColumnQueryDao extends IQueryDao<String, BoColumnPo> {

	/**
	 * Loads the column rows of one generated table by its id, the kind of list
	 * BoTablePo.setBoColumnList takes.
	 */
	List<BoColumnPo> findByTableId(String tableId);
}
