// Stands in for the form designer's IBoFormService (the form module is outside this library).
package com.lc.ibps.stubs;

import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.service.IBoFormService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Records, per definition code, the ids of the definitions whose forms were asked to re-synchronise.
 */
@Service
public class BoFormServiceStub implements IBoFormService {

	private final Map<String, List<String>> updates = new ConcurrentHashMap<>();

	@Override
	public void updateForm(IBoDef boDef) {
		List<String> ids = updates.computeIfAbsent(boDef.getCode(), k -> new ArrayList<>());
		synchronized (ids) {
			ids.add(boDef.getId());
		}
	}

	/** Ids of the definitions re-synchronised for the code, in call order (empty if none). */
	public List<String> getUpdates(String code) {
		List<String> ids = updates.getOrDefault(code, new ArrayList<>());
		synchronized (ids) {
			return new ArrayList<>(ids);
		}
	}
}
