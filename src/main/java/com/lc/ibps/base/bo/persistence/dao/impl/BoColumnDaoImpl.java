/*
 * Spring repository that writes BoColumnPo records through MyBatis, with the entity's class name
 * as the statement namespace.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoColumnDaoImpl extends MyBatisDaoImpl<String, BoColumnPo> implements BoColumnDao {

	
	private static final long serialVersionUID = -1637434278340541874L;

	@Override
	public String getNamespace() {
		return BoColumnPo.class.getName();
	}

	@Override
	public void deleteByTableId(String tableId) {
		// Deletes every column of one table in a single statement keyed by the raw table id.
		deleteByKey("deleteByTableId", tableId);
	}
}
