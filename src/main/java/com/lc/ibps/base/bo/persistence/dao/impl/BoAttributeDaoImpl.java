/*
 * Spring repository that writes BoAttributePo records through MyBatis. The namespace is the
 * entity's class name, so statement ids resolve within that mapper.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttributeDaoImpl extends MyBatisDaoImpl<String, BoAttributePo> implements BoAttributeDao {

	
	private static final long serialVersionUID = -5925460853216007027L;

	@Override
	public String getNamespace() {
		return BoAttributePo.class.getName();
	}

	@Override
	public void deleteByDefId(String defId) {
		// Removes all attributes of one definition in a single statement, passing the raw id as
		// the parameter.
		deleteByKey("deleteByDefId", defId);
	}
}
