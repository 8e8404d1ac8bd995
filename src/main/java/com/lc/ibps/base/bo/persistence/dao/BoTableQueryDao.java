/*
 * Read DAO of generated tables.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

public interface BoTableQueryDao extends IQueryDao<String, BoTablePo> {

	/**
	 * Looks up the generated table by the code of its definition alone.
	 */
	BoTablePo getByDefCode(String defCode);

	/**
	 * Same lookup narrowed to one definition version; the version is an Integer, so it may be
	 * null.
	 */
	BoTablePo getByDefCode(String defCode, Integer defVersion);

	List<BoTablePo> findByParentId(String parentId);

	List<BoTablePo> findByMainBodef();
}
