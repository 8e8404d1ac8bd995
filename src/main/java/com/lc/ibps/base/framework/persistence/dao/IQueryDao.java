/*
 * Read-side DAO contract: fetch by id, run named statements returning entities, ids or counts, and
 * query through a QueryFilter.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：查询数据访问接口
 * </pre>
 */
public interface IQueryDao<PK extends Serializable, P extends PO<PK>> {

	String getNamespace();

	/**
	 * AbstractRepository calls this on a cache miss, and AbstractDomain to choose between insert
	 * and update.
	 */
	P get(PK id);

	/**
	 * 单条记录，多条时取第一条
	 */
	P getByKey(String key, Object params);

	/**
	 * 列表语句的第一条记录
	 */
	P getOne(String key, Object params);

	List<P> findByKey(String key);

	List<P> findByKey(String key, Object params);

	/**
	 * 执行返回主键的语句（行可以是只含主键的实体或主键值）
	 */
	List<PK> findIdsByKey(String key, Object params);

	/**
	 * AbstractRepository.findAll uses this to fill the cache.
	 */
	List<P> findAll();

	Integer countByKey(String key, Object params);

	Integer count(Object params);

	/**
	 * 第一行的数值；无记录时返回null
	 */
	Integer countByQueryFilter(String key, QueryFilter filter);

	List<P> queryByQueryFilter(String key, QueryFilter filter);
}
