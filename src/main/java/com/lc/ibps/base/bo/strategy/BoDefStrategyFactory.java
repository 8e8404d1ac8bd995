/*
 * Returns the Spring bean whose name is built from a data format's value and the suffix
 * "BoDefStrategy", throwing NoMatchStrategyFoundException when the lookup is empty.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.exception.NoMatchStrategyFoundException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 业务对象定义策略获取工厂
 *
 */
public class BoDefStrategyFactory {

	private BoDefStrategyFactory(){
		
	}
	
	public static BoDefStrategy get(DataFormat dataFormat) {
		// JSON is redirected to JACKSON, so both formats share one strategy bean.
		if (DataFormat.JSON.equals(dataFormat)) {
			dataFormat = DataFormat.JACKSON;
		}
		BoDefStrategy strategy = AppUtil.getBean(StringUtil.build(dataFormat.value(), "BoDefStrategy"));

		if (BeanUtils.isEmpty(strategy)) {
			throw new NoMatchStrategyFoundException("未找到匹配数据类型为:" + dataFormat.value() + "的策略");
		}

		return strategy;
	}

}
