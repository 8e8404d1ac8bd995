/*
 * Finds a BoModelAdapter in the application context by a bean name derived from the data format.
 * When nothing matching is found, it throws NoMatchAdapterFoundException instead of returning an
 * empty result.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.exception.NoMatchAdapterFoundException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 *
 * <pre>
* 描述：表单数据适配工厂
 * </pre>
 */
public class BoModelAdapterFactory {
	/**
	 * The private constructor leaves the static lookup as the only entry point.
	 */
	private BoModelAdapterFactory() {
	}

	/**
	 * 根据不同的类型，获取对应的解析器。
	 * 
	 * @param dataFormat
	 * @return BoModelAdapter
	 */
	public static BoModelAdapter get(String dataFormat){
		// The bean name is dataFormat followed by "BoModelAdapter"; for example, "json" would give
		// "jsonBoModelAdapter", Spring's default name for the JsonBoModelAdapter service.
		BoModelAdapter adapter = AppUtil.getBean(StringUtil.build(dataFormat,"BoModelAdapter"));
		if(BeanUtils.isEmpty(adapter)) {
			throw new NoMatchAdapterFoundException("未找到匹配数据类型为:"+dataFormat+"的适配器");
		}
		return adapter;
	}
}
