/*
 * Reads the table model generated from a definition.
 */
package com.lc.ibps.api.bo.service;

import com.lc.ibps.base.framework.table.model.Table;

public interface IBoTableService {

	Table getByDefCode(String defCode, Integer version);
}
