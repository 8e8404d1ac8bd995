/*
 * Reads the attribute-column links of a definition.
 */
package com.lc.ibps.api.bo.service;

import com.lc.ibps.api.bo.model.IBoAttrColumn;

import java.util.List;

public interface IBoAttrColumnService {

	List<IBoAttrColumn> findByDefId(String defId);

	IBoAttrColumn getByDefIdAttrCode(String defId, String attrCode);
}
