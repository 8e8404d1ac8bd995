/*
 * Read-side repository for BoDefPo. Most lookups build a named parameter map of code, isMain,
 * version, pid or id and run the findByCode, isExistsCode or getMaxVersion statements. Overloads
 * differ only in which parameters they add.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.bo.persistence.dao.BoDefQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.base.db.model.DefaultQueryFilter;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoDefPo> implements BoDefQueryDao {

	
	
	private static final long serialVersionUID = 5209175473476550659L;

	@Override
	public String getNamespace() {
		return BoDefPo.class.getName();
	}

	@Override
	public List<BoDefPo> findByParentId(String parentId) {
		return findByKey("findByParentId", parentId);
	}

	@Override
	public List<BoDefPo> findByCode(String code) {
		// Passes only the code, so all rows with that code are returned, across versions and main
		// flags.
		return findByKey("findByCode", b().a("code", code).p());
	}

	@Override
	public BoDefPo getByCode(String code) {
		// Adds isMain "Y" but no version, so among rows sharing a code it asks for the one marked
		// main.
		return getOne("findByCode", b().a("code", code).a("isMain", "Y").p());
	}
	
	@Override
	public List<BoDefPo> findByCode(String code, int version) {
		return findByKey("findByCode", b().a("code", code).a("version", version).p());
	}

	@Override
	public BoDefPo getByCode(String code, int version) {
		return getOne("findByCode", b().a("code", code).a("version", version).p());
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String id) {
		// True when the count is above zero. The id is passed too, so that statement can tell the
		// row with this id apart from other rows with the same code.
		return countByKey("isExistsCode", b().a("code", code).a("isMain", isMain).a("id", id).p()) > 0;
	}

	@Override
	public boolean isExistsCode(String code, String isMain, String pid, String id) {
		return countByKey("isExistsCode", b().a("code", code).a("isMain", isMain).a("pid", pid).a("id", id).p()) > 0;
	}

	@Override
	public int getMaxVersion(String code) {
		QueryFilter queryFilter = new DefaultQueryFilter();
		// Filters CODE_ on an exact match and reads a single-row page.
		queryFilter.addFilterWithRealValue("CODE_", code, code, QueryOP.EQUAL);
		queryFilter.addParamsFilter("pageNoCountKey", "0");
		queryFilter.setPageLimitOne();
		List<BoDefPo> boDefPos = queryByQueryFilter("getMaxVersion", queryFilter);
		// Only the first row is read, and the result is its version. A code with no definitions
		// gives 0.
		return  BeanUtils.isEmpty(boDefPos) ? 0 : boDefPos.get(0).getVersion();
	}

	@Override
	public List<BoDefPo> findBySubId(String subId) {
		return findByKey("findBySubId", subId);
	}
}
