/*
 * Repository of generated-table columns.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * Keyed by String ids; its one added finder, findByTableId, returns the column entities of a table
 * as a list, not domain objects.
 */
public interface BoColumnRepository extends IRepository<String, BoColumnPo, BoColumn> {

	List<BoColumnPo> findByTableId(String tableId);
}
