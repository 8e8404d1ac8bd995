/*
 * Spring read-side repository for BoColumnPo, resolving statements under the entity's class-name
 * namespace.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BoColumnQueryDaoImpl  extends MyBatisQueryDaoImpl<String, BoColumnPo> implements BoColumnQueryDao {

	
	private static final long serialVersionUID = 1735690089547961611L;

	@Override
	public String getNamespace() {
		return BoColumnPo.class.getName();
	}

	@Override
	public List<BoColumnPo> findByTableId(String tableId) {
		// Returns every column of the given table, with the raw table id passed as the statement
		// parameter.
		return findByKey("findByTableId", tableId);
	}
}
