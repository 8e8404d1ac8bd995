/*
 * Base for domain services that write entities through an IDao. Subclasses supply the DAOs, PO
 * class and cache name; evict ties every write to the j2cache region and to TransactionHelper, and
 * logChange records snapshots before updates and deletes when bo.update.log.open is on.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.ParamBuilder;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.tx.TransactionHelper;

import java.io.Serializable;
import java.util.List;
import java.util.function.Function;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;

/**
 * <pre>
 * 描述：领域对象基类。增删改经DAO执行并清除实体缓存（同时登记为当前事务数据，事务结束后再次清除）；
 * 新增时主键为空则生成主键；新增、更新前执行DAO的唯一属性校验；init() 在全部单例就绪后执行一次。
 * </pre>
 */
public abstract class AbstractDomain<PK extends Serializable, P extends PO<PK>> implements SmartInitializingSingleton, Serializable {

	private static final long serialVersionUID = 3418702744625512345L;

	/**
	 * Set lazily from getInternalFunctionGet unless a subclass calls setFunctionGet; transient, so
	 * it is rebuilt after deserialization.
	 */
	private transient Function<PK, P> functionGet;
	private transient CacheChannel cache;

	protected abstract void init();

	public abstract Class<P> getPoClass();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	public abstract String getInternalCacheName();

	@Override
	public void afterSingletonsInstantiated() {
		init();
	}

	public IDao<PK, P> getDao() {
		return getInternalDao();
	}

	/**
	 * 读取实体的函数，用于更新、删除前的快照
	 */
	protected Function<PK, P> getInternalFunctionGet() {
		// Reads straight from the query DAO, not the cache, so the snapshot reflects the stored
		// row.
		return pk -> getInternalQueryDao().get(pk);
	}

	protected void setFunctionGet(Function<PK, P> functionGet) {
		this.functionGet = functionGet;
	}

	protected Function<PK, P> getFunctionGet() {
		if (functionGet == null) {
			functionGet = getInternalFunctionGet();
		}
		return functionGet;
	}

	public void save(P po) {
		// An empty id, or an id with no row, means insert; otherwise update, at the cost of one
		// extra read when the id is set.
		if (BeanUtils.isEmpty(po.getId()) || getInternalQueryDao().get(po.getId()) == null) {
			create(po);
		} else {
			update(po);
		}
	}

	@SuppressWarnings("unchecked")
	public void create(P po) {
		if (BeanUtils.isEmpty(po.getId())) {
			// The generated id is a String, cast unchecked to PK.
			po.setId((PK) UniqueIdUtil.getId());
		}
		// Validation runs after the id is set, so the repository check can skip the entity's own
		// row by id.
		getDao().uniquePropertyValidator().validate(po, true);
		getInternalDao().create(po);
		evict(po.getId());
	}

	public void createBatch(List<P> list) {
		for (P po : list) {
			create(po);
		}
	}

	public void update(P po) {
		getDao().uniquePropertyValidator().validate(po, false);
		// Logging precedes the write so the before snapshot is still the stored row.
		logChange("update", po.getId(), po);
		updateInternal(po);
	}

	public void updateBatch(List<P> list) {
		for (P po : list) {
			update(po);
		}
	}

	/**
	 * 执行更新语句 sqlKey，并清除 ids 的缓存
	 */
	public void update(String sqlKey, List<PK> ids, Object params) {
		// The rows the statement touches are not known here, so the caller must pass every id
		// whose cache entry it changes.
		getInternalDao().updateByKey(sqlKey, params);
		for (PK id : ids) {
			evict(id);
		}
	}

	protected void updateInternal(P po) {
		getInternalDao().update(po);
		evict(po.getId());
	}

	public void delete(PK id) {
		// Logged before the delete, with after null, so the before snapshot can still be read.
		logChange("delete", id, null);
		deleteInternal(id);
	}

	@SuppressWarnings("unchecked")
	public void deleteByIds(PK... ids) {
		for (PK id : ids) {
			delete(id);
		}
	}

	protected void deleteInternal(PK id) {
		getInternalDao().delete(id);
		evict(id);
	}

	public void evict(PK pk) {
		if (!isCacheOpenning()) {
			return;
		}
		String key = getPKString(pk);
		// Recording the key makes repository reads for it bypass the cache until the transaction
		// ends, when it is evicted again; outside a transaction nothing is recorded.
		TransactionHelper.addTransactionData(getCacheName(), key);
		getCache().evict(getCacheName(), key);
	}

	public boolean isUpdateLogOpenning() {
		return AppUtil.getProperty("bo.update.log.open", Boolean.class, false);
	}

	public boolean isUpdateSubLogOpenning() {
		return AppUtil.getProperty("bo.update.sub.log.open", Boolean.class, false);
	}

	/**
	 * 记录数据变更的日志名（为空时用领域类名）
	 */
	public String getDataLoggerClassName() {
		return AppUtil.getProperty("bo.data.logger", String.class, null);
	}

	public boolean isCacheOpenning() {
		// Caching is on only when j2cache.open is true (the default), the cache name is not blank
		// and a CacheChannel bean exists.
		return AppUtil.getProperty("j2cache.open", Boolean.class, true) && StringUtil.isNotBlank(getCacheName()) && getCache() != null;
	}

	public CacheChannel getCache() {
		if (cache == null) {
			// Looked up once from the application context and kept; the field is transient, so it
			// is fetched again after deserialization.
			cache = AppUtil.getBean(CacheChannel.class);
		}
		return cache;
	}

	public String getCacheName() {
		return getInternalCacheName();
	}

	/**
	 * 缓存键，与仓库的键一致
	 */
	public String getPKString(Object key) {
		return String.valueOf(key);
	}

	protected ParamBuilder b() {
		return new ParamBuilder();
	}

	private void logChange(String action, PK id, P after) {
		if (!isUpdateLogOpenning()) {
			return;
		}
		String name = getDataLoggerClassName();
		// Logged at INFO with both states as JSON; the before state is read by id through
		// getFunctionGet.
		LoggerFactory.getLogger(StringUtil.isBlank(name) ? getClass().getName() : name).info("{} {} [{}]: before={}, after={}",
				action, getPoClass().getSimpleName(), id, JacksonUtil.toJsonString(getFunctionGet().apply(id)), JacksonUtil.toJsonString(after));
	}
}
