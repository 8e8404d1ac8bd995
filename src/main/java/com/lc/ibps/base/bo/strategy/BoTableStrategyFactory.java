/*
 * Returns the Spring bean whose name is built from a data format's value and the suffix
 * "BoTableStrategy", throwing NoMatchStrategyFoundException when the lookup is empty.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.exception.NoMatchStrategyFoundException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 业务对象实体表策略获取工厂
 *
 */
public class BoTableStrategyFactory {

	private BoTableStrategyFactory(){
		
	}
	
	public static BoTableStrategy get(DataFormat dataFormat) {

		// JSON is not mapped to JACKSON here, so each format needs its own bean.
		BoTableStrategy strategy = AppUtil.getBean(StringUtil.build(dataFormat.value(), "BoTableStrategy"));

		if (BeanUtils.isEmpty(strategy)) {
			throw new NoMatchStrategyFoundException("未找到匹配数据类型为:" + dataFormat.value() + "的策略");
		}

		return strategy;

	}

}
