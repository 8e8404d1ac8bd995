/*
 * Base for business-object data adapters. parseData returns the data object's stored string
 * unchanged. newDataObject builds a fresh object of the same runtime class that carries over only
 * the definition and the attribute name, for subclasses to use when no data is loaded.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;

/**
 *
 * <pre>
 * 描述：业务对象数据适配抽象类
 * </pre>
 */
public abstract class AbstractBoModelAdapter implements BoModelAdapter{

	/**
	 * Default parsing does no conversion and returns the stored data as is; a subclass overrides
	 * this when its format needs parsing.
	 */
	@Override
	public String parseData(DataObjectModel dataObject) {
		return dataObject.getData();
	}

	protected DataObjectModel newDataObject(DataObjectModel dataObject) {
		DataObjectModel newDataObject = null;
		try {
			// Reflection on getClass() keeps the subclass type rather than the declared base type,
			// so the class needs an accessible no-arg constructor.
			newDataObject = dataObject.getClass().newInstance();//因为会传入DataObjectModel 的子类，因此需要重新创建。
		} catch (InstantiationException | IllegalAccessException e) {
			// A failed instantiation is wrapped in a BaseException carrying the data-object
			// creation state code, with the cause's message formatted into its text.
			throw new BaseException(StateEnum.ERROR_FORM_BO_DATAOBJECT_CREATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_DATAOBJECT_CREATION.getText(),e.getMessage()),e,e.getMessage());
		}

		BoDefPo oldDef = dataObject.getBoDef();
		// A missing definition leaves both defId and boDef unset on the new object, and it is
		// still returned.
		if(BeanUtils.isNotEmpty(oldDef)){
			newDataObject.setDefId(oldDef.getId());
			newDataObject.setBoDef(oldDef);
		}
		newDataObject.setAttrName(dataObject.getAttrName());
		
		// init runs last, after the definition and attribute name are in place.
		newDataObject.init();
		return newDataObject;
	}

}
