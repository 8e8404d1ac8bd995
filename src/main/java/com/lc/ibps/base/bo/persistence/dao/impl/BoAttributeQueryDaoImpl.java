/*
 * Spring read-side repository for BoAttributePo. Its statements resolve under the entity's
 * class-name namespace, separate from the writing DAO.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttributeQueryDaoImpl  extends MyBatisQueryDaoImpl<String, BoAttributePo> implements BoAttributeQueryDao {

	
	
	private static final long serialVersionUID = -2616368510327110981L;

	@Override
	public String getNamespace() {
		return BoAttributePo.class.getName();
	}

	@Override
	public List<BoAttributePo> findByDefId(String defId) {
		// Returns every attribute whose definition id matches; the raw id is passed as the
		// parameter, not a map.
		return findByKey("findByDefId", defId);
	}
}
