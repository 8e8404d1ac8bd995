/*
 * Repository of table relations; the path finders match every relation whose path starts with
 * the given one.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoTableRel;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

public interface BoTableRelRepository extends IRepository<String, BoTableRelPo, BoTableRel> {

	List<BoTableRelPo> findByParentId(String parentId);

	List<BoTableRelPo> findByPath(String path);

	List<BoTableRelPo> findByPP(String parentId, String path);

	BoTableRelPo getByPSID(String parentId, String subId);
}
