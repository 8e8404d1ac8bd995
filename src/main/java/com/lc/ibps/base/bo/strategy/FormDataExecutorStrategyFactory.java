/*
 * Returns the FormDataExecutorStrategy bean whose name is built from a strategy value and the
 * suffix "FormDataExecutorStrategy", and the no-argument form uses "jackson" as the value.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.exception.NoMatchStrategyFoundException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 表单数据处理工厂（标准JSON)
 *
 */
public class FormDataExecutorStrategyFactory {

	private FormDataExecutorStrategyFactory() {

	}

	/**
	 * 返回一个jackson表单工厂类。
	 * 
	 * @return
	 */
	public static FormDataExecutorStrategy get() {
		return get(FormDataExecutorStrategy.STRATEGY_JACKSON);
	}

	public static FormDataExecutorStrategy get(String strategyValue) {
		// An empty lookup raises NoMatchStrategyFoundException naming the requested value instead
		// of returning an empty result.
		FormDataExecutorStrategy strategy = AppUtil.getBean(StringUtil.build(strategyValue, "FormDataExecutorStrategy"));
		if (BeanUtils.isEmpty(strategy)) {
			throw new NoMatchStrategyFoundException("未找到匹配数据类型为:" + strategyValue + "的策略");
		}
		return strategy;

	}

}
