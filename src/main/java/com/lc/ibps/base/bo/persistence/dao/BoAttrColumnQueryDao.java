/*
 * Read DAO of the attribute-column links.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

public interface BoAttrColumnQueryDao extends IQueryDao<String, BoAttrColumnPo> {
}
