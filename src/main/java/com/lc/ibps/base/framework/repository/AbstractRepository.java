/*
 * Base for read-side repositories that serve entities through a j2cache region keyed by
 * getPKString of the id. get checks the cache, falls back to the query DAO and stores a copy. The
 * forUpdate and skipCache scopes, held as per-thread depth counters, and keys written in the
 * current transaction according to TransactionHelper send reads straight to the database.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.ParamBuilder;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.tx.TransactionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.apache.commons.lang3.SerializationUtils;

/**
 * <pre>
 * 描述：仓库基类。实体按 缓存名/主键 缓存，读取时返回副本；
 * “为更新而读”与“跳过缓存”为按线程计数的范围。
 * </pre>
 */
public abstract class AbstractRepository<PK extends Serializable, P extends PO<PK>, D> implements IRepository<PK, P, D> {

	/**
	 * Depth counters per repository instance and thread; null means the scope is off.
	 */
	private final ThreadLocal<Integer> forUpdate = new ThreadLocal<>();
	private final ThreadLocal<Integer> skipCache = new ThreadLocal<>();
	private CacheChannel cache;

	public abstract Class<P> getPoClass();

	protected abstract IQueryDao<PK, P> getQueryDao();

	public abstract String getInternalCacheName();

	@Override
	public P get(PK id) {
		if (BeanUtils.isEmpty(id)) {
			return null;
		}
		String key = getPKString(id);
		boolean useCache = isCacheUsable(key);
		if (useCache) {
			// isCacheNullObject is passed to the cache get and is false unless overridden.
			Object value = getCache().get(getCacheName(), key, isCacheNullObject()).getValue();
			// Anything not an instance of the PO class, null included, counts as a miss.
			if (getPoClass().isInstance(value)) {
				// A deep copy is returned so callers can change it without altering the cached
				// value.
				return copy(value);
			}
		}
		P po = getQueryDao().get(id);
		if (useCache && po != null) {
			// A copy is cached so the returned entity stays separate from the cache.
			getCache().set(getCacheName(), key, copy(po));
		}
		return po;
	}

	/**
	 * 按主键顺序逐个获取，跳过不存在的
	 */
	public List<P> findByIds(List<PK> ids) {
		List<P> list = new ArrayList<>();
		for (PK id : ids) {
			// Example: ids [3, 5] where 5 has no row give a one-element list.
			P po = get(id);
			if (po != null) {
				list.add(po);
			}
		}
		return list;
	}

	/**
	 * 缓存可用时先查主键（idsKey）再逐个经缓存获取，否则直接执行 rowKey 语句
	 */
	protected List<P> findByKey(String rowKey, String idsKey, Object params) {
		// Without caching, one row query; otherwise ids first, then each entity through get, so
		// rows come from the cache where present.
		if (!isCacheOpenning() || isSkipCache() || isForUpdate()) {
			return getQueryDao().findByKey(rowKey, params);
		}
		return findByIds(getQueryDao().findIdsByKey(idsKey, params));
	}

	/**
	 * 只含主键的实体转为完整实体
	 */
	protected P transferPo(P po) {
		return po == null ? null : get(po.getId());
	}

	@Override
	public List<P> findAll() {
		// Returned entities come from the DAO; only copies go into the cache.
		List<P> list = getQueryDao().findAll();
		for (P po : list) {
			String key = getPKString(po.getId());
			if (isCacheUsable(key)) {
				getCache().set(getCacheName(), key, copy(po));
			}
		}
		return list;
	}

	@Override
	public void evict(PK id) {
		if (isCacheOpenning()) {
			getCache().evict(getCacheName(), getPKString(id));
		}
	}

	@Override
	public void setForUpdate() {
		enter(forUpdate);
	}

	@Override
	public void removeForUpdate() {
		leave(forUpdate);
	}

	public boolean isForUpdate() {
		return forUpdate.get() != null;
	}

	@Override
	public void setSkipCache() {
		enter(skipCache);
	}

	@Override
	public void removeSkipCache() {
		leave(skipCache);
	}

	public boolean isSkipCache() {
		return skipCache.get() != null;
	}

	public boolean isCacheOpenning() {
		return AppUtil.getProperty("j2cache.open", Boolean.class, true) && StringUtil.isNotBlank(getCacheName()) && getCache() != null;
	}

	public boolean isCacheNullObject() {
		return false;
	}

	public CacheChannel getCache() {
		if (cache == null) {
			cache = AppUtil.getBean(CacheChannel.class);
		}
		return cache;
	}

	public String getCacheName() {
		return getInternalCacheName();
	}

	/**
	 * 缓存键，与领域对象的键一致
	 */
	public String getPKString(Object key) {
		return String.valueOf(key);
	}

	protected ParamBuilder b() {
		return new ParamBuilder();
	}

	private boolean isCacheUsable(String key) {
		return isCacheOpenning() && !isSkipCache() && !isForUpdate() && TransactionHelper.isNotTransactionData(getCacheName(), key);
	}

	@SuppressWarnings("unchecked")
	private P copy(Object po) {
		// A Java serialization deep copy, so the entity graph has to be serializable.
		return (P) SerializationUtils.clone((Serializable) po);
	}

	private static void enter(ThreadLocal<Integer> depth) {
		Integer value = depth.get();
		// Example: setForUpdate twice, then removeForUpdate once, leaves depth 1, so the scope
		// stays on until a second remove.
		depth.set(value == null ? 1 : value + 1);
	}

	private static void leave(ThreadLocal<Integer> depth) {
		Integer value = depth.get();
		// Leaving with no scope open just removes the value.
		if (value == null || value <= 1) {
			depth.remove();
		} else {
			depth.set(value - 1);
		}
	}
}
