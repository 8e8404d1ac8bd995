/*
 * Write DAO of the attribute-column links.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoAttrColumnDao extends IDao<String, BoAttrColumnPo> {
}
