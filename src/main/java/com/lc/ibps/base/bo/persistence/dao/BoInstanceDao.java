/*
 * Write DAO of JSON form-data instances.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

public interface BoInstanceDao extends IDao<String, BoInstancePo> {
}
