/*
 * Generic MyBatis read base that maps keys to statement ids in the subclass namespace and offers
 * single-row, list, id and count queries. Single results are read with a one-row RowBounds, so
 * extra matching rows are skipped, not treated as an error. Paged queries take their parameters,
 * offset and limit from a QueryFilter.
 */
package com.lc.ibps.base.db.ddd.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.ParamBuilder;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.SqlSessionTemplate;

/**
 * <pre>
 * 描述：MyBatis 查询基类，语句ID = 命名空间 + "." + key
 * </pre>
 */
public abstract class MyBatisQueryDaoImpl<PK extends Serializable, P extends PO<PK>> implements IQueryDao<PK, P>, Serializable {

	private static final long serialVersionUID = 4493806357297052751L;

	/**
	 * Offset 0 and limit 1. RowBounds has final fields, so one shared instance serves every call.
	 */
	private static final RowBounds FIRST_ROW = new RowBounds(0, 1);

	@Resource
	private transient SqlSessionTemplate sqlSessionTemplate;

	protected SqlSessionTemplate getSqlSession() {
		return sqlSessionTemplate;
	}

	protected String getStatement(String key) {
		return getNamespace() + "." + key;
	}

	/**
	 * Returns a new ParamBuilder on each call, for subclasses that build parameter objects.
	 */
	protected ParamBuilder b() {
		return new ParamBuilder();
	}

	@Override
	public P get(PK id) {
		return getByKey("get", id);
	}

	@Override
	public P getByKey(String key, Object params) {
		return getOne(key, params);
	}

	@Override
	public P getOne(String key, Object params) {
		// Unlike selectOne, several matching rows do not throw here; only the first is read, and
		// no rows give null.
		List<P> list = getSqlSession().selectList(getStatement(key), params, FIRST_ROW);
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public List<P> findByKey(String key) {
		return getSqlSession().selectList(getStatement(key));
	}

	@Override
	public List<P> findByKey(String key, Object params) {
		return getSqlSession().selectList(getStatement(key), params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PK> findIdsByKey(String key, Object params) {
		// Rows may be mapped entities or bare id values. An entity contributes getId(), and any
		// other row is cast to PK without a check, so a type mismatch shows up only when an
		// element is used.
		List<Object> rows = getSqlSession().selectList(getStatement(key), params);
		List<PK> ids = new ArrayList<>(rows.size());
		for (Object row : rows) {
			ids.add(row instanceof PO ? ((PO<PK>) row).getId() : (PK) row);
		}
		return ids;
	}

	@Override
	public List<P> findAll() {
		return findByKey("findAll");
	}

	@Override
	public Integer countByKey(String key, Object params) {
		// selectOne throws if the statement yields more than one row; a null result, such as no
		// row at all, gives 0.
		Number count = getSqlSession().selectOne(getStatement(key), params);
		return count == null ? 0 : count.intValue();
	}

	@Override
	public Integer count(Object params) {
		return countByKey("count", params);
	}

	@Override
	public Integer countByQueryFilter(String key, QueryFilter filter) {
		List<Number> list = getSqlSession().selectList(getStatement(key), filter.getParams(), FIRST_ROW);
		// Unlike countByKey, a missing or null value gives null, not 0.
		return list.isEmpty() || list.get(0) == null ? null : list.get(0).intValue();
	}

	@Override
	public List<P> queryByQueryFilter(String key, QueryFilter filter) {
		// The filter's offset and limit become the RowBounds, and a limit of Integer.MAX_VALUE, as
		// DefaultQueryFilter uses by default, means no row limit.
		return getSqlSession().selectList(getStatement(key), filter.getParams(),
				new RowBounds(filter.getOffset(), filter.getLimit()));
	}
}
