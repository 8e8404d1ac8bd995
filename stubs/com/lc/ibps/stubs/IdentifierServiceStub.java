// Stands in for the platform's serial-number (identifier) service.
package com.lc.ibps.stubs;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.identifier.api.IIdentifierService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 每个别名一个计数器：取号加一，退号把最近取出的号码收回（减一）。
 */
@Service
public class IdentifierServiceStub implements IIdentifierService {

	private final Map<String, Long> counters = new HashMap<>();

	@Override
	public synchronized APIResult<String> getNextIdByAlias(String alias) {
		long next = counters.getOrDefault(alias, 0L) + 1;
		counters.put(alias, next);
		return APIResult.success(String.valueOf(next));
	}

	@Override
	public synchronized APIResult<Void> recoverByAlias(String alias) {
		long current = counters.getOrDefault(alias, 0L);
		if (current == 0) {
			return APIResult.fail(500, "No number of alias " + alias + " to recover");
		}
		counters.put(alias, current - 1);
		return APIResult.success(null);
	}
}
