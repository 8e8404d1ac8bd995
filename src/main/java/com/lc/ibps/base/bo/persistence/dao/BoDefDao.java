/*
 * Write DAO of business-object definitions.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoDefDao extends IDao<String, BoDefPo> {
}
