/*
 * Copies an instance record's id, definition id, data and creation time, plus the given
 * definition, into an existing DataObjectModel and returns that same object.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.core.util.BeanUtils;

public class DataObjectModelBuilder {

	private DataObjectModelBuilder() {

	}

	public static DataObjectModel build(DataObjectModel dataObject, BoInstancePo po, BoDefPo boDef) {
		// With an empty instance the model comes back unchanged, and boDef is not applied either.
		if (BeanUtils.isEmpty(po)) {
			return dataObject;
		}

		dataObject.setId(po.getId());
		dataObject.setBoDef(boDef);
		dataObject.setDefId(po.getDefId());
		dataObject.setData(po.getInstData());
		dataObject.setCreateTime(po.getCreateTime());

		return dataObject;
	}
}
