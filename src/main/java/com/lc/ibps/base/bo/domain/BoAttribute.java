/*
 * Domain model for business-object attribute rows. DAO, query DAO and repository beans are fetched
 * lazily from AppUtil and cached in fields. deleteByDefId removes every attribute of a definition
 * through the inherited delete. The cache name "ibps.bo" matches the startup preload region,
 * update logging is off, and class-level @Transactional applies when calls pass through a Spring
 * proxy.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 *
 * <pre> 
 * 描述：领域模型实现类：业务对象属性
 * </pre>
 */
@Service
@Transactional
public class BoAttribute extends AbstractDomain<String, BoAttributePo>{
	private static final long serialVersionUID = 5876691660231191691L;

	/**
	 * The field stays null until boAttributeDao() resolves it, so code should use the accessor
	 * rather than the field.
	 */
	private BoAttributeDao boAttributeDao;

	private BoAttributeQueryDao boAttributeQueryDao;

	private BoAttributeRepository boAttributeRepository;	
	
	/**
	 * Empty, because the collaborators are resolved lazily on first use instead of here.
	 */
	@Override
	protected void init() {
		
	}
	
	/**
	 * The first call fetches the bean from the application context; later calls return the cached
	 * reference.
	 */
	private BoAttributeDao boAttributeDao(){
		if(boAttributeDao == null){
			boAttributeDao = AppUtil.getBean(BoAttributeDao.class);
		}
		return boAttributeDao;
	}

	private BoAttributeQueryDao boAttributeQueryDao(){
		if(boAttributeQueryDao == null){
			boAttributeQueryDao = AppUtil.getBean(BoAttributeQueryDao.class);
		}
		return boAttributeQueryDao;
	}

	private BoAttributeRepository boAttributeRepository(){
		if(boAttributeRepository == null){
			boAttributeRepository = AppUtil.getBean(BoAttributeRepository.class);
		}
		return boAttributeRepository;
	}
	
	@Override
	public Class<BoAttributePo> getPoClass() {
		return BoAttributePo.class;
	}


	@Override
	protected IDao<String, BoAttributePo> getInternalDao() {
		return boAttributeDao();
	}

	@Override
	protected IQueryDao<String, BoAttributePo> getInternalQueryDao() {
		return boAttributeQueryDao();
	}
	
	@Override
	public String getInternalCacheName() {
		// Uses the same "ibps.bo" region that BusinessObjectCacheLoadingInitialzation preloads.
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Returns false, so changes to attributes are not recorded in the update log.
		return false;
	}

	public void deleteByDefId(String defId) {
		// Looks up all attributes of the definition, then deletes each by id. Under a proxied
		// transaction, the deletions commit or roll back together; an empty list changes nothing.
		List<BoAttributePo> pos = boAttributeRepository().findByDefId(defId);
		for (BoAttributePo boAttributePo : pos) {
			delete(boAttributePo.getId());
		}
	}

}
