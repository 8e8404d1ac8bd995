/*
 * Read-side repository for BoDefRelPo links. Some lookups pass a raw id and others a named
 * parameter map.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefRelQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoDefRelPo> implements BoDefRelQueryDao {

	
	
	private static final long serialVersionUID = 8900312532651506358L;

	@Override
	public String getNamespace() {
		return BoDefRelPo.class.getName();
	}

	@Override
	public List<BoDefRelPo> findByParentId(String parentId) {
		// Passes the raw parent id, whereas findBySubId wraps its id in a map under "subId".
		return findByKey("findByParentId", parentId);
	}

	@Override
	public BoDefRelPo getByPSID(String parentId, String subId) {
		// Looks up the link for one parent and sub pair by both ids.
		return getByKey("getByPSID", b().a("parentId", parentId).a("subId", subId).p());
	}

	@Override
	public List<BoDefRelPo> findBySubId(String subId) {
		return findByKey("findBySubId", b().a("subId", subId).p());
	}

	@Override
	public List<BoDefRelPo> findByPP(String parentId, String path) {
		// Binds the parent id and the path with "%" appended, so "root." becomes "root.%" and
		// matches deeper paths under that parent.
		return findByKey("findByPP", b().a("parentId", parentId).a("path", StringUtil.build(path, "%")).p());
	}
}
