package com.lc.ibps.common.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.vo.DictionaryTransferVo;

import java.util.List;

/**
 * <pre>
 * 描述：数据字典服务
 * </pre>
 */
public interface IDictionaryService {

	/**
	 * 把字典项的键翻译为名称，返回填好 dictionaryName 的请求项
	 */
	APIResult<List<DictionaryTransferVo>> transfer(List<DictionaryTransferVo> vos);
}
