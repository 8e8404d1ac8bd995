/*
 * Wraps the business-object attribute column lookups in a Spring service that checks arguments and
 * then delegates to BoAttrColumnRepository. Both lookups reject an empty definition id with a
 * BaseException built from a StateEnum code and text before they query anything. The list lookup
 * copies the repository rows into a new list typed by the interface.
 */
package com.lc.ibps.base.bo.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.model.IBoAttrColumn;
import com.lc.ibps.api.bo.service.IBoAttrColumnService;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class BoAttrColumnServiceImpl implements IBoAttrColumnService {
	/**
	 * Spring injects a lazy-resolving proxy here, so the repository bean is resolved on first use,
	 * not when this service is created.
	 */
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;

	public List<IBoAttrColumn> findByDefId(String defId) {
		if (StringUtil.isEmpty(defId)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL.getCode(), StateEnum.ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL.getText());
		}
		List<BoAttrColumnPo> rs=boAttrColumnRepository.findByDefId(defId);
		return trans(rs);
	}
	
	/**
	 * Adds each persistence row to a new list typed by the interface, so an empty repository
	 * result gives callers a new empty list.
	 */
	private List<IBoAttrColumn> trans(List<BoAttrColumnPo> rs){
		List<IBoAttrColumn> result=new ArrayList<IBoAttrColumn>();
		if(BeanUtils.isNotEmpty(rs)){
			for(BoAttrColumnPo po:rs){
				result.add(po);
			}
		}
		
		return result;
	}

	public IBoAttrColumn getByDefIdAttrCode(String defId, String attrCode) {
		if (StringUtil.isEmpty(defId)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL.getCode(), StateEnum.ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL.getText());
		}
		// The attribute code is checked only after the definition id, so a call missing both
		// reports the definition-id error.
		if (StringUtil.isEmpty(attrCode)) {
			throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_ATTRIBUTE_CODE_NULL.getCode(), StateEnum.ERROR_FORM_BO_OBJECT_ATTRIBUTE_CODE_NULL.getText());
		}
		return boAttrColumnRepository.getByDefIdAttrCode(defId, attrCode);
	}
}
