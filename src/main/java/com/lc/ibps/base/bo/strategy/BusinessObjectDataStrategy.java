package com.lc.ibps.base.bo.strategy;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
* 业务对象数据处理
*
*/
public interface BusinessObjectDataStrategy {
	/**
	* 数据处理之前实体(适用大多数情况之)
	* @param businessObject 业务对象
	* @param param 参数
	* @return
	*/
	Object before(DataObjectModel businessObject, Object ... param);
	
	/**
	 * 数据处理之后(适用大多数情况之)
	 * @param businessObject 业务对象
	 * @param param 参数
	 * @return
	 */
	Object after(DataObjectModel businessObject, Object ... param);
	
	/**
	 * 数据处理失败(适用大多数情况之)
	 * @param businessObject 业务对象
	 * @param error 错误信息
	 * @param param 参数
	 * @return
	 */
	Object failure(DataObjectModel businessObject, Throwable error,  Object ... param);
	
}
