/*
 * Write DAO of generated tables.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoTableDao extends IDao<String, BoTablePo> {
}
