package com.lc.ibps.identifier.api;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * <pre>
 * 描述：流水号服务
 * </pre>
 */
public interface IIdentifierService {

	/**
	 * 取别名对应流水号的下一个号码
	 */
	APIResult<String> getNextIdByAlias(String alias);

	/**
	 * 退回别名最近取出的号码
	 */
	APIResult<Void> recoverByAlias(String alias);
}
