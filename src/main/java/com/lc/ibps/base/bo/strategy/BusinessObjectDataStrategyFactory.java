/*
 * Returns the BusinessObjectDataStrategy bean whose name is built from an action string and the
 * suffix "BusinessObjectDataStrategy", throwing NoMatchStrategyFoundException when the lookup is
 * empty.
 */
package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.exception.NoMatchStrategyFoundException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 获取业务对象数据获取工厂
 *
 */
public class BusinessObjectDataStrategyFactory {
	/**
	 * These are the action names to pass to get. Any other string works only if a bean with the
	 * matching name exists.
	 */
	public static final String SAVE = "save";
	public static final String SAVE_UPLOAD = "saveUpload";
	public static final String REMOVE = "remove";
	public static final String REMOVE_LOGIC = "removeLogic";
	
	private BusinessObjectDataStrategyFactory(){
		
	}
	
	public static BusinessObjectDataStrategy get(String action) {

		BusinessObjectDataStrategy strategy = AppUtil.getBean(StringUtil.build(action, "BusinessObjectDataStrategy"));

		if (BeanUtils.isEmpty(strategy)) {
			throw new NoMatchStrategyFoundException("未找到匹配数据类型为:" + action + "的策略");
		}

		return strategy;
	}
}
