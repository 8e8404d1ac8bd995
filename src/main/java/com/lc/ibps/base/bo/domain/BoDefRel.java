/*
 * Domain model for relations between business-object definitions. Beans are fetched lazily from
 * AppUtil and cached in fields. Three bulk deletes each query the repository by a different key
 * (parent id, path, sub id) and then delete every match by id through the inherited delete. The
 * cache name "ibps.bo" matches the startup preload region, and update logging is off.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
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
 * 描述：领域模型实现类：业务定义关系
 * </pre>
 */
@Service
@Transactional
public class BoDefRel extends AbstractDomain<String, BoDefRelPo>{
	private static final long serialVersionUID = 2489879036658110998L;

	/**
	 * Stays null until boDefRelDao() fetches it; code should use the accessor, not the field.
	 */
	private BoDefRelDao boDefRelDao;

	private BoDefRelQueryDao boDefRelQueryDao;

	private BoDefRelRepository boDefRelRepository;	
	
	/**
	 * Empty, because the DAOs and the repository are resolved on first use.
	 */
	@Override
	protected void init() {
		
	}
	
	/**
	 * The first call fetches the bean and caches it, and later calls reuse it.
	 */
	private BoDefRelDao boDefRelDao(){
		if(boDefRelDao == null){
			boDefRelDao = AppUtil.getBean(BoDefRelDao.class);
		}
		return boDefRelDao;
	}

	private BoDefRelQueryDao boDefRelQueryDao(){
		if(boDefRelQueryDao == null){
			boDefRelQueryDao = AppUtil.getBean(BoDefRelQueryDao.class);
		}
		return boDefRelQueryDao;
	}

	private BoDefRelRepository boDefRelRepository(){
		if(boDefRelRepository == null){
			boDefRelRepository = AppUtil.getBean(BoDefRelRepository.class);
		}
		return boDefRelRepository;
	}
	
	@Override
	public Class<BoDefRelPo> getPoClass() {
		return BoDefRelPo.class;
	}


	@Override
	protected IDao<String, BoDefRelPo> getInternalDao() {
		return boDefRelDao();
	}

	@Override
	protected IQueryDao<String, BoDefRelPo> getInternalQueryDao() {
		return boDefRelQueryDao();
	}
	
	@Override
	public String getInternalCacheName() {
		// Uses the "ibps.bo" region that the startup preloader fills.
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Returns false, so relation changes are not written to the update log.
		return false;
	}

	public void deleteByParentId(String parentId) {
		// Removes every relation whose parent is parentId; with no matches, nothing is deleted.
		List<BoDefRelPo> pos = boDefRelRepository().findByParentId(parentId);
		for (BoDefRelPo po : pos) {
			delete(po.getId());
		}
	}

	public void deleteByPath(String parentPath) {
		// Deletes whatever relations findByPath returns for parentPath, one at a time by id.
		List<BoDefRelPo> pos = boDefRelRepository().findByPath(parentPath);
		for (BoDefRelPo po : pos) {
			delete(po.getId());
		}
	}

	public void deleteBySubId(String subId) {
		// Removes every relation that points to subId as its sub definition; rows are deleted
		// individually, so each goes through the inherited delete.
		List<BoDefRelPo> pos = boDefRelRepository().findBySubId(subId);
		for (BoDefRelPo po : pos) {
			delete(po.getId());
		}
	}

}
