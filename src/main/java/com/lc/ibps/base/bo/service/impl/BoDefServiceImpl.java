/*
 * Resolves business-object definitions through BoDefRepository and finds the definitions related
 * to them. Lookups by id, by code, or by code and version go straight to the repository. load
 * prefers the id, falls back to the code, then asks the repository to attach attributes. The
 * related-definition queries first fetch the definition by id, then search by its code with a
 * relation-type constant, and the WithVersion variants also pass its version. When the id is empty
 * or matches nothing, they return an empty list.
 */
package com.lc.ibps.base.bo.service.impl;

import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.service.IBoDefService;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class BoDefServiceImpl implements IBoDefService {
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;

	@Override
	public BoDefPo getByCode(String code) {
		return boDefRepository.getByCode(code);
	}

	@Override
	public BoDefPo getByCode(String code, Integer version) {
		return boDefRepository.getByCode(code, version);
	}

	@Override
	public BoDefPo getById(String defId) {
		return boDefRepository.getByDefId(defId);
	}

	@Override
	public BoDefPo load(String code, String defId) {
		// A non-empty defId is tried first, and the code is used only if defId is empty or finds
		// nothing. For example, defId "x" with no match and code "c" ends in getByCode("c"). If
		// both are empty, po stays null and is still passed to loadAttr.
		BoDefPo po = null;
		if (StringUtil.isNotEmpty(defId)) {
			po = this.getById(defId);
			if (StringUtil.isNotEmpty(code) && BeanUtils.isEmpty(po)) {
				po = this.getByCode(code);
			}
		} else if (StringUtil.isNotEmpty(code)) {
			po = this.getByCode(code);
		}
		return boDefRepository.loadAttr(po);
	}
	
	public List<IBoDef> findParents(String defId) {
		BoDefPo po = null;
		if (StringUtil.isNotEmpty(defId)) {
			po = this.getById(defId);
		}
		if (BeanUtils.isEmpty(po)) {
			return transfer(null);
		}
		// Parents are found by this definition's code with DATA_TYPE_SUB, and no version is
		// passed.
		List<BoDefPo> parents=boDefRepository.findByCode(po.getCode(), BoDefRepository.DATA_TYPE_SUB);
		
		return transfer(parents);
	}

	/**
	 * 根据defId查询关联的父表对象。
	 * 
	 * @param defId
	 * @return List<IBoDef>
	 */
	public List<IBoDef> findParentsWithVersion(String defId){
		BoDefPo po = null;
		if (StringUtil.isNotEmpty(defId)) {
			po = this.getById(defId);
		}
		if (BeanUtils.isEmpty(po)) {
			return transfer(null);
		}
		List<BoDefPo> parents=boDefRepository.findByCode(po.getCode(),po.getVersion(),  BoDefRepository.DATA_TYPE_SUB);
		return transfer(parents);
	}
	
	/**
	 * Every query here returns through this method, so a result that BeanUtils reports as empty
	 * comes back as a new empty list rather than null.
	 */
	private List<IBoDef> transfer(List<BoDefPo> defs){
		List<IBoDef> result=new ArrayList<IBoDef>();
		if(BeanUtils.isEmpty(defs))
			return result;
		for(BoDefPo po:defs){
			result.add(po);
		}
		return result;
	}
	
	public List<IBoDef> findSub(String defId){
		BoDefPo po = null;
		if (StringUtil.isNotEmpty(defId)) {
			po = this.getById(defId);
		}
		if (BeanUtils.isEmpty(po)) {
			return transfer(null);
		}
		// Sub definitions use the same code-based search with DATA_TYPE_UP.
		List<BoDefPo> subs=boDefRepository.findByCode(po.getCode(), BoDefRepository.DATA_TYPE_UP);
		return transfer(subs);
	}

	/**
	 * 根据defId查询关联的子表对象。
	 * 
	 * @param defId
	 * @return List<IBoDef>
	 */
	public List<IBoDef> findSubWithVersion(String defId){
		BoDefPo po = null;
		if (StringUtil.isNotEmpty(defId)) {
			po = this.getById(defId);
		}
		if (BeanUtils.isEmpty(po)) {
			return transfer(null);
		}
		List<BoDefPo> subs=boDefRepository.findByCode(po.getCode(),po.getVersion(),  BoDefRepository.DATA_TYPE_UP);
		return transfer(subs);
	}
}
