/*
 * Spring repository that writes BoTablePo records through the inherited MyBatis operations, with
 * the entity's class name as the namespace.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoTableDaoImpl extends MyBatisDaoImpl<String, BoTablePo> implements BoTableDao {

	
	
	private static final long serialVersionUID = -1821537479069362496L;

	@Override
	public String getNamespace() {
		return BoTablePo.class.getName();
	}
}
