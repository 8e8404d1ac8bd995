/*
 * Domain model for business-object column definitions. DAO, query DAO and repository beans are
 * resolved lazily from AppUtil and cached in fields. deleteByTableId removes every column of one
 * table row by row. The cache name "ibps.bo" matches the startup preload region, and update
 * logging is disabled.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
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
 * 描述：领域模型实现类：业务对象字段定义
 * </pre>
 */
@Service
@Transactional
public class BoColumn extends AbstractDomain<String, BoColumnPo> {
	private static final long serialVersionUID = -4290475311621965899L;

	/**
	 * Null until boColumnDao() fetches it; code should always read it through that accessor.
	 */
	private BoColumnDao boColumnDao;

	private BoColumnQueryDao boColumnQueryDao;

	private BoColumnRepository boColumnRepository;

	/**
	 * Empty, because the beans are looked up lazily instead of here.
	 */
	@Override
	protected void init() {

	}

	/**
	 * The lookup happens only on the first call; the result is cached in the field for later
	 * calls.
	 */
	private BoColumnDao boColumnDao() {
		if (boColumnDao == null) {
			boColumnDao = AppUtil.getBean(BoColumnDao.class);
		}
		return boColumnDao;
	}

	private BoColumnQueryDao boColumnQueryDao() {
		if (boColumnQueryDao == null) {
			boColumnQueryDao = AppUtil.getBean(BoColumnQueryDao.class);
		}
		return boColumnQueryDao;
	}

	private BoColumnRepository boColumnRepository() {
		if (boColumnRepository == null) {
			boColumnRepository = AppUtil.getBean(BoColumnRepository.class);
		}
		return boColumnRepository;
	}

	@Override
	public Class<BoColumnPo> getPoClass() {
		return BoColumnPo.class;
	}

	@Override
	protected IDao<String, BoColumnPo> getInternalDao() {
		return boColumnDao();
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getInternalQueryDao() {
		return boColumnQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Shares the "ibps.bo" region with the other business-object domains and the startup
		// preloader.
		return "ibps.bo";
	}
	
	@Override
	public boolean isUpdateLogOpenning() {
		// Returns false, switching off the update log for column changes.
		return false;
	}

	public void deleteByTableId(String id) {
		// Fetches all columns with this table id and deletes them one by one through the inherited
		// delete; an id with no columns deletes nothing, and @Transactional groups the deletions
		// when the call is proxied.
		List<BoColumnPo> pos = boColumnRepository().findByTableId(id);
		for (BoColumnPo boColumnPo : pos) {
			delete(boColumnPo.getId());
		}
	}
	
	
}
