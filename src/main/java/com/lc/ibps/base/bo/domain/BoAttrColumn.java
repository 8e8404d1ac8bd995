/*
 * Domain model for attribute-to-column link rows. Writes go through a DAO and reads through a
 * query DAO, each fetched lazily from AppUtil on first use. A repository serves lookups, and
 * deleteByDefId uses it to remove every link of one definition. The cache name "ibps.bo" matches
 * the region the startup preloader fills, and update logging is off.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 *
 * <pre> 
 * 描述：领域模型实现类：属性字段关系表
 * </pre>
 */
@Service
public class BoAttrColumn extends AbstractDomain<String, BoAttrColumnPo>{
	private static final long serialVersionUID = -3764476517473793581L;

	/**
	 * The field stays null until boAttrColumnDao() fetches the bean, so code should go through the
	 * accessor rather than the field.
	 */
	private BoAttrColumnDao boAttrColumnDao;

	private BoAttrColumnQueryDao boAttrColumnQueryDao;

	private BoAttrColumnRepository boAttrColumnRepository;	
	
	/**
	 * Nothing to set up here, because the DAOs and the repository are resolved lazily by the
	 * accessors below.
	 */
	@Override
	protected void init() {
		
	}
	
	/**
	 * The first call looks up the bean and caches it in the field; later calls reuse the cached
	 * instance.
	 */
	private BoAttrColumnDao boAttrColumnDao(){
		if(boAttrColumnDao == null){
			boAttrColumnDao = AppUtil.getBean(BoAttrColumnDao.class);
		}
		return boAttrColumnDao;
	}

	private BoAttrColumnQueryDao boAttrColumnQueryDao(){
		if(boAttrColumnQueryDao == null){
			boAttrColumnQueryDao = AppUtil.getBean(BoAttrColumnQueryDao.class);
		}
		return boAttrColumnQueryDao;
	}

	private BoAttrColumnRepository boAttrColumnRepository(){
		if(boAttrColumnRepository == null){
			boAttrColumnRepository = AppUtil.getBean(BoAttrColumnRepository.class);
		}
		return boAttrColumnRepository;
	}
	
	@Override
	public Class<BoAttrColumnPo> getPoClass() {
		return BoAttrColumnPo.class;
	}

	@Override
	protected IDao<String, BoAttrColumnPo> getInternalDao() {
		return boAttrColumnDao();
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getInternalQueryDao() {
		return boAttrColumnQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Shares the "ibps.bo" cache region with the other business-object domains and the startup
		// preloader.
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Returns false, turning off the update log for this entity.
		return false;
	}

	public void deleteByDefId(String defId) {
		// All links for defId are fetched first and then deleted one at a time by id through the
		// inherited delete; an empty result deletes nothing.
		List<BoAttrColumnPo> pos = boAttrColumnRepository().findByDefId(defId);
		for (BoAttrColumnPo po : pos) {
			delete(po.getId());
		}
	}

}
