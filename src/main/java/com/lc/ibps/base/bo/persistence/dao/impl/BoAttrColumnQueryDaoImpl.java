/*
 * Spring repository serving reads of the attribute-column links through the MyBatis query base
 * DAO; it returns the same namespace as the write DAO, the entity's class name, so both use one
 * set of mapped statements.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttrColumnQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoAttrColumnPo> implements BoAttrColumnQueryDao {

	private static final long serialVersionUID = -6713940524165237318L;

	@Override
	public String getNamespace() {
		return BoAttrColumnPo.class.getName();
	}
}
