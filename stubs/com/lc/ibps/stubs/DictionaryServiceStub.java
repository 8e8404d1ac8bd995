// Stands in for the platform's data-dictionary service.
package com.lc.ibps.stubs;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.IDictionaryService;
import com.lc.ibps.common.vo.DictionaryTransferVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 保存字典项（字典键 + 项键 -> 名称），翻译它持有的项；未知的项不返回。
 */
@Service
public class DictionaryServiceStub implements IDictionaryService {

	private final Map<String, String> names = new ConcurrentHashMap<>();

	/**
	 * 添加字典项。
	 */
	public void put(String dictionaryKey, String key, String name) {
		names.put(dictionaryKey + "\u0000" + key, name);
	}

	@Override
	public APIResult<List<DictionaryTransferVo>> transfer(List<DictionaryTransferVo> vos) {
		List<DictionaryTransferVo> result = new ArrayList<>();
		for (DictionaryTransferVo vo : vos) {
			String name = names.get(vo.getDictionaryKey() + "\u0000" + vo.getValue());
			if (name != null) {
				DictionaryTransferVo answer = new DictionaryTransferVo(vo.getDisplayMode(), vo.getDisplaySplit(),
						vo.getDictionaryKey(), vo.getValue());
				answer.setDictionaryName(name);
				result.add(answer);
			}
		}
		return APIResult.success(result);
	}
}
