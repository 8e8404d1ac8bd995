package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * <pre>
 * 描述：业务对象数据适配器
 * </pre>
 */
public interface BoModelAdapter {

	/**
	 * 适配的数据格式
	 */
	String getDataType();

	/**
	 * 把数据加载（合并）到数据模型
	 */
	void loadData(Object data, DataObjectModel dataObject);

	/**
	 * 数据模型转为保存的文本
	 */
	String parseData(DataObjectModel dataObject);
}
