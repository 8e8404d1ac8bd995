/*
 * Repository of definition relations; the path finders match every relation whose path starts
 * with the given one.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoDefRel;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

public interface BoDefRelRepository extends IRepository<String, BoDefRelPo, BoDefRel> {

	List<BoDefRelPo> findByParentId(String parentId);

	List<BoDefRelPo> findByPath(String path);

	List<BoDefRelPo> findByPP(String parentId, String path);

	BoDefRelPo getByPSID(String parentId, String subId);

	List<BoDefRelPo> findBySubId(String subId);
}
