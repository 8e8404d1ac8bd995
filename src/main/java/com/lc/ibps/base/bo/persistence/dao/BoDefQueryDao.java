/*
 * Read DAO of business-object definitions: by code and version, by relation, code checks and the
 * highest version of a code.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

public interface BoDefQueryDao extends IQueryDao<String, BoDefPo> {

	List<BoDefPo> findByParentId(String parentId);

	List<BoDefPo> findByCode(String code);

	BoDefPo getByCode(String code);

	List<BoDefPo> findByCode(String code, int version);

	BoDefPo getByCode(String code, int version);

	boolean isExistsCode(String code, String isMain, String id);

	boolean isExistsCode(String code, String isMain, String pid, String id);

	int getMaxVersion(String code);

	List<BoDefPo> findBySubId(String subId);
}
