/*
 * Spring repository that writes BoDefPo through the inherited MyBatis operations, with the
 * entity's class name as the statement namespace.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefDaoImpl extends MyBatisDaoImpl<String, BoDefPo> implements BoDefDao {

	
	
	private static final long serialVersionUID = 2160594740492347263L;

	@Override
	public String getNamespace() {
		return BoDefPo.class.getName();
	}
}
