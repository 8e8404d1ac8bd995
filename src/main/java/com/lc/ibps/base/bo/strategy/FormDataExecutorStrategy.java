package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.model.DataObjectModel;

import java.util.List;

/**
 * 表单数据处理接口
 *
 */
public interface FormDataExecutorStrategy {
	/**
	 * 标准JSON
	 */
	String STRATEGY_JSON = "json";
	/**
	 * Jackson JSON
	 */
	String STRATEGY_JACKSON = "jackson";

	/**
	 * 执行
	 * 
	 * @param formModel
	 *            表单模型
	 * @return List<String> 生成的id
	 */
	List<String> execute(DataObjectModel formModel);

	boolean isOpenConflict(String formOptions);
	
	boolean isOpenEsSyncOnline(String formOptions);
	
}
