/*
 * Turns a data-object model into a new instance row by copying its id, definition id, data string
 * and creation time; the class has only this static method and cannot be instantiated.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * <pre>
 * 描述：由业务对象数据模型构建实例数据
 * </pre>
 */
public class BoInstanceBuilder {

	private BoInstanceBuilder() {
	}

	/**
	 * 创建人不在这里设置：更新时沿用已保存的创建人。
	 */
	public static BoInstancePo build(DataObjectModel dataObject) {
		BoInstancePo po = new BoInstancePo();
		po.setId(dataObject.getId());
		po.setDefId(dataObject.getDefId());
		po.setInstData(dataObject.getData());
		po.setCreateTime(dataObject.getCreateTime());
		return po;
	}
}
