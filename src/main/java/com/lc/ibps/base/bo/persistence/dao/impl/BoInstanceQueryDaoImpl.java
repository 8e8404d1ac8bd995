/*
 * Spring read-side repository for BoInstancePo. It adds no queries of its own and uses the
 * inherited ones under the entity's class-name namespace.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoInstanceQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoInstancePo> implements BoInstanceQueryDao {

	
	
	private static final long serialVersionUID = 2423807815617199834L;

	@Override
	public String getNamespace() {
		return BoInstancePo.class.getName();
	}
}
