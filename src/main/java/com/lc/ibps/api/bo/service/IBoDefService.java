/*
 * Reads business-object definitions: by code (main or given version), by id, and the parent or
 * sub definitions of a definition.
 */
package com.lc.ibps.api.bo.service;

import com.lc.ibps.api.bo.model.IBoDef;

import java.util.List;

public interface IBoDefService {

	IBoDef getByCode(String code);

	IBoDef getByCode(String code, Integer version);

	IBoDef getById(String defId);

	IBoDef load(String code, String defId);

	List<IBoDef> findParents(String defId);

	List<IBoDef> findParentsWithVersion(String defId);

	List<IBoDef> findSub(String defId);

	List<IBoDef> findSubWithVersion(String defId);
}
