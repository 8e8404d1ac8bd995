/*
 * Write-side DAO contract used by AbstractDomain: create, update and delete by entity or id, run
 * named statements with parameters, and expose the unique-property validator consulted before
 * create and update.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

import java.io.Serializable;

/**
 * <pre>
 * 描述：写操作数据访问接口
 * </pre>
 */
public interface IDao<PK extends Serializable, P extends PO<PK>> {

	String getNamespace();

	void create(P po);

	void update(P po);

	void delete(PK id);

	int updateByKey(String key, Object params);

	int deleteByKey(String key, Object params);

	/**
	 * 唯一属性校验器（每个DAO一个实例）
	 */
	UniquePropertyValidator uniquePropertyValidator();

	UniquePropertyValidator getUniquePropertyValidator();
}
