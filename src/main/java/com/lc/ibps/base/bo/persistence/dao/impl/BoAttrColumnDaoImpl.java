/*
 * Spring repository giving the attribute-column links their write operations through the MyBatis
 * base DAO; the entity's class name serves as the namespace of the mapped statements it runs.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttrColumnDaoImpl extends MyBatisDaoImpl<String, BoAttrColumnPo> implements BoAttrColumnDao {

	private static final long serialVersionUID = 4187162311904613357L;

	@Override
	public String getNamespace() {
		return BoAttrColumnPo.class.getName();
	}
}
