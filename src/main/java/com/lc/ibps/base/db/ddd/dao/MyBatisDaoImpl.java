/*
 * Generic MyBatis write base. Each operation builds a statement id from the subclass namespace and
 * a fixed or given key, then runs it through the injected SqlSessionTemplate. The mapper must
 * define create, update and delete in that namespace for the fixed-key methods. A
 * UniquePropertyValidator is created lazily and shared by the instance.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

import java.io.Serializable;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;

/**
 * <pre>
 * 描述：MyBatis 写操作基类，语句ID = 命名空间 + "." + key
 * </pre>
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, P extends PO<PK>> implements IDao<PK, P>, Serializable {

	private static final long serialVersionUID = -6310254376457372893L;

	@Resource
	private transient SqlSessionTemplate sqlSessionTemplate;

	private transient UniquePropertyValidator uniquePropertyValidator;

	protected SqlSessionTemplate getSqlSession() {
		return sqlSessionTemplate;
	}

	protected String getStatement(String key) {
		// A namespace of com.x.UserDao and the key create give com.x.UserDao.create.
		return getNamespace() + "." + key;
	}

	@Override
	public void create(P po) {
		// create, update and delete discard the affected-row count; use updateByKey or deleteByKey
		// when the count matters.
		getSqlSession().insert(getStatement("create"), po);
	}

	@Override
	public void update(P po) {
		getSqlSession().update(getStatement("update"), po);
	}

	@Override
	public void delete(PK id) {
		getSqlSession().delete(getStatement("delete"), id);
	}

	@Override
	public int updateByKey(String key, Object params) {
		return getSqlSession().update(getStatement(key), params);
	}

	@Override
	public int deleteByKey(String key, Object params) {
		return getSqlSession().delete(getStatement(key), params);
	}

	@Override
	public synchronized UniquePropertyValidator uniquePropertyValidator() {
		if (uniquePropertyValidator == null) {
			uniquePropertyValidator = new UniquePropertyValidator();
		}
		return uniquePropertyValidator;
	}

	@Override
	public UniquePropertyValidator getUniquePropertyValidator() {
		return uniquePropertyValidator();
	}
}
