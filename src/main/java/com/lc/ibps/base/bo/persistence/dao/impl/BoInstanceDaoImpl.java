/*
 * Spring repository that writes BoInstancePo records through the inherited MyBatis operations,
 * with the entity's class name as the statement namespace.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoInstanceDaoImpl extends MyBatisDaoImpl<String, BoInstancePo> implements BoInstanceDao {

	
	
	private static final long serialVersionUID = 5667110260100381679L;

	@Override
	public String getNamespace() {
		return BoInstancePo.class.getName();
	}
}
