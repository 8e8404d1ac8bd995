/*
 * Declares the repository for BoTablePo records and BoTable domain objects, with lookups by id or
 * by definition code and version. It also converts a BoDefPo into a table and pairs setSkipCascade
 * with removeSkipCasade.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

public interface BoTableRepository extends IRepository<String, BoTablePo, BoTable>{

    void setSkipCascade();
    
    void removeSkipCasade();

    BoTablePo getById(String id);

    BoTablePo getByDefCode(String defCode);

    BoTablePo getByDefCodeWithOutColumn(String defCode);

    BoTablePo getByDefCode(String defCode, Integer defVersion);

    BoTablePo convertBoTable(BoDefPo boDef);

    List<BoTablePo> findByMainBodef();
}
