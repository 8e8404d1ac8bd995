/*
 * Cache-backed read contract for entities of one PO type, with nestable scopes that make reads
 * bypass the cache.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.List;

/**
 * <pre>
 * 描述：仓库接口（经缓存读取实体）
 * D 为对应的领域对象类型
 * </pre>
 */
public interface IRepository<PK extends Serializable, P extends PO<PK>, D> {

	/**
	 * 根据主键获取实体（副本），主键为空时返回null
	 */
	P get(PK id);

	/**
	 * 读取全部实体并放入缓存
	 */
	List<P> findAll();

	/**
	 * 开始“为更新而读”范围：读取绕过缓存，直接查库（可嵌套）
	 */
	void setForUpdate();

	/**
	 * Closes one level; reads use the cache again once every set call is matched.
	 */
	void removeForUpdate();

	/**
	 * 开始跳过缓存范围：不读也不写缓存（可嵌套）
	 */
	void setSkipCache();

	/**
	 * Same nesting rule as removeForUpdate.
	 */
	void removeSkipCache();

	void evict(PK id);
}
