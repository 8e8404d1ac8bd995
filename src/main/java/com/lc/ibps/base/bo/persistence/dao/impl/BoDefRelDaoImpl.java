/*
 * Spring repository that deletes BoDefRelPo parent-sub links by parent id, sub id or path.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefRelDaoImpl extends MyBatisDaoImpl<String, BoDefRelPo> implements BoDefRelDao {

	
	
	private static final long serialVersionUID = -3458832524963546832L;

	@Override
	public String getNamespace() {
		return BoDefRelPo.class.getName();
	}

	@Override
	public void deleteByParentId(String parentId) {
		deleteByKey("deleteByParentId", parentId);
	}

	@Override
	public void deleteBySubId(String subId) {
		deleteByKey("deleteBySubId", subId);
	}

	@Override
	public void deleteByPath(String path) {
		// Appends "%" to the path, so "root." becomes "root.%". As a SQL prefix pattern, this also
		// removes the links below that path.
		deleteByKey("deleteByPath", StringUtil.build(path, "%"));
	}
}
