/*
 * Rejects duplicate entities before insert or update. Configuration comes through the setters, one
 * validator per DAO, while skipValidation is a per-thread depth counter so nested callers can
 * switch checks off and back on. validate picks the check, and describe builds the comment=value
 * text carried by the exception.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.table.model.Column;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.function.Function;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.data.util.Pair;

/**
 * <pre>
 * 描述：唯一属性校验器。新增、更新前调用存在性检查函数（参数 {"data": 实体}），
 * 返回 first 为 true 时视为重复并抛出异常；未设函数时在仓库全部数据中比较属性值。
 * </pre>
 */
public class UniquePropertyValidator {

	private UniquePropertyValidation validation;
	private IRepository<?, ?, ?> repository;
	private Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert;
	private Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate;
	/**
	 * Depth per thread; any non-null value turns validation off.
	 */
	private final ThreadLocal<Integer> skipValidation = new ThreadLocal<>();

	public void setValidation(UniquePropertyValidation validation) {
		this.validation = validation;
	}

	public void setRepository(IRepository<?, ?, ?> repository) {
		this.repository = repository;
	}

	public void setExistInDBExecutionForInsert(Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert) {
		this.existInDBExecutionForInsert = existInDBExecutionForInsert;
	}

	public void setExistInDBExecutionForUpdate(Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate) {
		this.existInDBExecutionForUpdate = existInDBExecutionForUpdate;
	}

	public void setSkipValidation() {
		Integer depth = skipValidation.get();
		// Example: two set calls and then one remove leave depth 1, so checks stay off.
		skipValidation.set(depth == null ? 1 : depth + 1);
	}

	public void removeSkipValidation() {
		Integer depth = skipValidation.get();
		if (depth == null || depth <= 1) {
			skipValidation.remove();
		} else {
			skipValidation.set(depth - 1);
		}
	}

	/**
	 * 校验实体，重复时抛出 BaseException
	 *
	 * @param data 待新增或更新的实体
	 * @param insert 是否新增
	 */
	public void validate(Object data, boolean insert) {
		Function<Object, Pair<Boolean, Object>> execution = insert ? existInDBExecutionForInsert : existInDBExecutionForUpdate;
		// && binds tighter than ||: skipped when the scope is on, or when neither a validation nor
		// a function exists.
		if (skipValidation.get() != null || validation == null && execution == null) {
			return;
		}
		Pair<Boolean, Object> result;
		if (execution != null) {
			Map<String, Object> param = new HashMap<>();
			param.put("data", data);
			result = execution.apply(param);
		} else {
			// The fallback pairs the repository result with the entity itself.
			result = Pair.of(existsInRepository(data), data);
		}
		// Only Boolean.TRUE counts; false or a null first element passes.
		if (Boolean.TRUE.equals(result.getFirst())) {
			String desc = describe(data);
			// The StateEnum text is a format string receiving the description, which is also
			// passed on separately.
			throw new BaseException(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getCode(),
					String.format(StateEnum.ERROR_FORM_BO_ALREADY_EXIST.getText(), desc), desc);
		}
	}

	private boolean existsInRepository(Object data) {
		// Without both a repository and columns nothing can be compared, so no duplicate is
		// reported.
		if (repository == null || validation == null) {
			return false;
		}
		BeanWrapperImpl target = new BeanWrapperImpl(data);
		Object id = ((PO<?>) data).getId();
		// findAll reads every row and also fills the cache.
		for (Object row : repository.findAll()) {
			// The entity's own row, matched by id, is skipped so an unchanged update does not
			// collide with itself; with a null id, rows with a null id are skipped.
			if (Objects.equals(id, ((PO<?>) row).getId())) {
				continue;
			}
			BeanWrapperImpl other = new BeanWrapperImpl(row);
			boolean same = true;
			for (Column column : validation.getColumns()) {
				// Objects.equals treats two nulls as equal; with an empty column array, any row
				// with another id counts as a match.
				same &= Objects.equals(target.getPropertyValue(column.getAttrCode()), other.getPropertyValue(column.getAttrCode()));
			}
			if (same) {
				return true;
			}
		}
		return false;
	}

	private String describe(Object data) {
		StringJoiner joiner = new StringJoiner(", ");
		if (validation != null) {
			BeanWrapperImpl target = new BeanWrapperImpl(data);
			for (Column column : validation.getColumns()) {
				// Example: columns commented Code and Name give Code=A01, Name=Sales.
				joiner.add(column.getComment() + "=" + target.getPropertyValue(column.getAttrCode()));
			}
		}
		return joiner.toString();
	}
}
