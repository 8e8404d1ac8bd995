/*
 * Repository of definition attributes.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoAttribute;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * Keyed by String ids; its one added finder, findByDefId, returns the attribute entities of a
 * definition as a list.
 */
public interface BoAttributeRepository extends IRepository<String, BoAttributePo, BoAttribute> {

	List<BoAttributePo> findByDefId(String defId);
}
