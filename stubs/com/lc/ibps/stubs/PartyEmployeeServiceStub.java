// Stands in for the platform's organisation (employee) service.
package com.lc.ibps.stubs;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEmployeeService;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 保存员工（用户 id -> 姓名），翻译它持有的用户 id；未知的 id 不返回。
 */
@Service
public class PartyEmployeeServiceStub implements IPartyEmployeeService {

	private final Map<String, String> names = new ConcurrentHashMap<>();

	/**
	 * 添加员工。
	 */
	public void put(String userId, String name) {
		names.put(userId, name);
	}

	@Override
	public APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo) {
		Map<String, Map<String, String>> result = new HashMap<>();
		for (String id : idKeyVo.getIds()) {
			String name = names.get(id);
			if (name != null) {
				Map<String, String> user = new HashMap<>();
				user.put("id", id);
				user.put("name", name);
				result.put(id, user);
			}
		}
		return APIResult.success(result);
	}
}
