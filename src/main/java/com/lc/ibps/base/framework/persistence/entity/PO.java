/*
 * Persisted entities expose their serializable primary key through this getter and setter.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * <pre>
 * 描述：持久化对象的主键约定
 * </pre>
 */
public interface PO<PK extends Serializable> extends Serializable {

	PK getId();

	void setId(PK id);
}
