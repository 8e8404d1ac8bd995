/*
 * Domain object for BoTableRelPo records, with cache name "ibps.bo" and update logging turned off.
 * Its DAOs and repository are fetched from the application context on first use and then kept in
 * fields. deleteByParentId and deleteByPath find matching records through the repository and
 * remove each one by id with the inherited delete.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BoTableRel extends AbstractDomain<String, BoTableRelPo> {
	private static final long serialVersionUID = 3372056906023145376L;

	private BoTableRelDao boTableRelDao;
	private BoTableRelQueryDao boTableRelQueryDao;

	@Override
	protected void init() {
	}

	/**
	 * Fetched on the first call rather than injected; later calls reuse the stored bean.
	 */
	private BoTableRelDao boTableRelDao(){
		if(boTableRelDao==null){
			boTableRelDao=AppUtil.getBean(BoTableRelDao.class);
		}
		return boTableRelDao;
	}
	private BoTableRelQueryDao boTableRelQueryDao(){
		if(boTableRelQueryDao==null){
			boTableRelQueryDao=AppUtil.getBean(BoTableRelQueryDao.class);
		}
		return boTableRelQueryDao;
	}

	private BoTableRelRepository boTableRelRepository;
	private BoTableRelRepository boTableRelRepository() {
		if (boTableRelRepository == null) {
			boTableRelRepository = AppUtil.getBean(BoTableRelRepository.class);
		}
		return boTableRelRepository;
	}

	@Override
	public Class<BoTableRelPo> getPoClass() {
		return BoTableRelPo.class;
	}

	@Override
	protected IDao<String, BoTableRelPo> getInternalDao() {
		return boTableRelDao();
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getInternalQueryDao() {
		return boTableRelQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	/**
	 * Deletes records one at a time, so each one goes through delete; if no record has this parent
	 * id, nothing is removed.
	 */
	public void deleteByParentId(String parentId) {
		List<BoTableRelPo> pos = boTableRelRepository().findByParentId(parentId);
		for (BoTableRelPo po : pos) {
			delete(po.getId());
		}
	}

	/**
	 * Same pattern keyed by path: every record the repository finds for this path is deleted by
	 * id, and an empty result deletes nothing.
	 */
	public void deleteByPath(String path) {
		List<BoTableRelPo> pos = boTableRelRepository().findByPath(path);
		for (BoTableRelPo po : pos) {
			delete(po.getId());
		}
	}
}
