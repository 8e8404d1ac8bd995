/*
 * Keeps, per Spring transaction, the cache keys written inside it, bound as a transaction
 * resource. AbstractDomain.evict records keys, AbstractRepository skips the cache for recorded
 * keys, and a registered synchronization evicts them all once the transaction completes.
 */
package com.lc.ibps.base.framework.tx;

import com.lc.ibps.base.core.util.AppUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.oschina.j2cache.CacheChannel;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <pre>
 * 描述：记录当前事务修改的缓存键；事务未结束前这些键不读写缓存，事务结束后清除
 * </pre>
 */
public final class TransactionHelper {

	private static final Object RESOURCE_KEY = TransactionHelper.class;

	private TransactionHelper() {
	}

	public static void addTransactionData(String cacheName, String key) {
		// Without active synchronization there is no transaction to defer to, so nothing is
		// recorded.
		if (!TransactionSynchronizationManager.isSynchronizationActive()) {
			return;
		}
		Map<String, Set<String>> data = getData();
		if (data == null) {
			Map<String, Set<String>> created = new HashMap<>();
			TransactionSynchronizationManager.bindResource(RESOURCE_KEY, created);
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void suspend() {
					// Unbinding on suspend gives an inner transaction its own set; resume binds
					// the outer set again.
					TransactionSynchronizationManager.unbindResource(RESOURCE_KEY);
				}

				@Override
				public void resume() {
					TransactionSynchronizationManager.bindResource(RESOURCE_KEY, created);
				}

				@Override
				public void afterCompletion(int status) {
					TransactionSynchronizationManager.unbindResourceIfPossible(RESOURCE_KEY);
					// Runs after both commit and rollback; the status is ignored.
					evict(created);
				}
			});
			data = created;
		}
		data.computeIfAbsent(cacheName, k -> new HashSet<>()).add(key);
	}

	public static boolean isNotTransactionData(String cacheName, String key) {
		Map<String, Set<String>> data = getData();
		return data == null || !data.getOrDefault(cacheName, Collections.emptySet()).contains(key);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Set<String>> getData() {
		return (Map<String, Set<String>>) TransactionSynchronizationManager.getResource(RESOURCE_KEY);
	}

	private static void evict(Map<String, Set<String>> data) {
		CacheChannel cache = AppUtil.getBean(CacheChannel.class);
		if (cache == null) {
			return;
		}
		// One evict call per region, with all of its keys.
		data.forEach((region, keys) -> cache.evict(region, keys.toArray(new String[0])));
	}
}
