/*
 * Repository of the attribute-column links of definitions, by definition, table, attribute code
 * or field name.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * Keyed by String ids; every finder returns persistence entities rather than domain objects, find
 * methods a list and get methods a single entity.
 */
public interface BoAttrColumnRepository extends IRepository<String, BoAttrColumnPo, BoAttrColumn> {

	List<BoAttrColumnPo> findByDefId(String defId);

	List<BoAttrColumnPo> findByTableId(String tableId);

	BoAttrColumnPo getByDefIdAttrCode(String defId, String attrCode);

	BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName);

	/**
	 * Narrows getByDefIdFieldName by table id as well, to look up one field name within one table
	 * of a definition.
	 */
	BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName);

	BoAttrColumnPo getByTableIdFieldName(String tableId, String fieldName);
}
