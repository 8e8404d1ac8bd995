/*
 * JSON adapter, registered as a Spring service so the factory can find it by name. loadData either
 * merges incoming data into an object that already holds data or seeds an empty object with
 * processed new data.
 */
package com.lc.ibps.base.bo.adapter.impl;

import com.lc.ibps.base.bo.adapter.AbstractBoModelAdapter;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;

import org.springframework.stereotype.Service;

@Service
public class JsonBoModelAdapter extends AbstractBoModelAdapter{

	@Override
	public String getDataType() {
		// The value returned here names the data format this adapter serves.
		return DataFormat.JSON.value();
	}
	
	@Override
	public void loadData(final Object data,DataObjectModel dataObject) {
		// Non-empty data and a non-empty data object: the string form of the data is merged into
		// the existing content.
		if (BeanUtils.isNotEmpty(data) && !dataObject.isEmpty()) {
			dataObject.merge(data.toString());
		} else if(BeanUtils.isNotEmpty(data) && dataObject.isEmpty()){
			// Non-empty data and an empty data object: handleNewData processes the string, and the
			// result is stored after being serialized back to JSON text.
			dataObject.setData(JacksonUtil.toJsonString(dataObject.handleNewData(data.toString())));
		} else {
			dataObject.setData(newDataObject(dataObject).getData());
		}
	}

}
