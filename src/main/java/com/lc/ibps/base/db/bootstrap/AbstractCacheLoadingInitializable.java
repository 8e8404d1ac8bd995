/*
 * Base class for cache warm-up that runs the subclass's loading() once, on the first context
 * refresh that arrives while the j2cache.open setting is on. Subclasses supply a type, a cache
 * region and the loading body, and can use the repository helper for that body. An AtomicBoolean
 * stops repeated refresh events from loading again, and failures are logged, not thrown.
 */
package com.lc.ibps.base.db.bootstrap;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;

/**
 * <pre>
 * 描述：缓存预加载基类。上下文就绪后、缓存开启时执行一次 loading()；
 * 失败只记录日志，不影响启动。
 * </pre>
 */
public abstract class AbstractCacheLoadingInitializable implements ApplicationListener<ContextRefreshedEvent>, Ordered {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCacheLoadingInitializable.class);

	/**
	 * compareAndSet flips this only once per instance, so just the first qualifying event runs
	 * loading, even when events arrive concurrently.
	 */
	private final AtomicBoolean loaded = new AtomicBoolean();

	/**
	 * 初始化器类型标识
	 */
	public abstract String getType();

	/**
	 * 加载的缓存区域
	 */
	protected abstract String getRegion();

	/**
	 * Subclass body; onApplicationEvent calls it at most once per instance.
	 */
	protected abstract void loading();

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// The cache check comes first, so while caching is off the flag stays false and a later
		// refresh with caching on can still load.
		if (!isCacheOpenning() || !loaded.compareAndSet(false, true)) {
			return;
		}
		try {
			loading();
		} catch (Exception e) {
			// Only Exception is caught, not Error. The flag is already set, so a failed load is
			// not retried on later refreshes.
			LOGGER.error("Cache loading [{}] of region [{}] failed: {}", getType(), getRegion(), e.getMessage(), e);
		}
	}

	/**
	 * 读取仓库的全部实体，由仓库按其缓存名和键放入缓存
	 */
	protected void loading(IRepository<?, ?, ?> repository, String key) {
		// findAll is called for its side effects, and its size is used only for the log. The key
		// argument appears only in the log message.
		int count = repository.findAll().size();
		LOGGER.info("Cache loading [{}]: {} entries of [{}] into region [{}]", getType(), count, key, getRegion());
	}

	protected boolean isCacheOpenning() {
		// Passes true as the default argument to the property lookup.
		return AppUtil.getProperty("j2cache.open", Boolean.class, true);
	}
}
