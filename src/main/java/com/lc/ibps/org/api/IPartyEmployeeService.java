package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.vo.IdKeyVo;

import java.util.Map;

/**
 * <pre>
 * 描述：员工服务
 * </pre>
 */
public interface IPartyEmployeeService {

	/**
	 * 把用户 id 翻译为用户信息：id -> {属性名: 值}，至少含 name
	 */
	APIResult<Map<String, Map<String, String>>> transfer(IdKeyVo idKeyVo);
}
