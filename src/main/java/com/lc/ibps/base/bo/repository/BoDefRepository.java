/*
 * Declares the repository for BoDefPo definitions and their BoDef domain objects, keyed by String
 * ids through IRepository. It covers lookups by id, code, code with version, or form id, and code
 * checks, optionally within a parent or a data source. It also covers export of chosen ids to a file
 * in a given folder and conversion between a definition and text in a given DataFormat.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.model.CheckCodeVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;
import java.util.Map;

import org.springframework.data.util.Pair;

public interface BoDefRepository extends IRepository<String, BoDefPo, BoDef> {
    /** 下级单条数据 */
    String DATA_TYPE_SUB = "sub";
    /** 上级单条数据 */
    String DATA_TYPE_UP = "up";
    
    BoDefPo getByDefId(String id);

    BoDefPo loadAttr(BoDefPo bo);

    boolean isExistsCode(String code, String isMain, String id);
    
    /**
     * Overload of the code check above that also takes a parent id.
     */
    boolean isExistsCode(String code, String isMain, String pid, String id);
    
    boolean isExists(String dsAlias, String code, String isMain, String id);

    boolean isExists(BoDefPo def);

    /**
     * Variant of isExists(BoDefPo) whose result pairs the Boolean with an extra Object value
     * instead of returning a bare boolean.
     */
    Pair<Boolean, Object> isExistsOfPair(BoDefPo def);
    
    Map<String, Boolean> isExistsOfMap(CheckCodeVo checkCodeVo);
    
    Integer getVersionCountCode(String code);

    BoDefPo getByCode(String code);
    
    /**
     * <pre>
     * 	根据表单编码和版本号获取表单定义
     * </pre>
     *
     * @param code
     * 		表单编码
     * @param version
     * 		版本号
     */
    BoDefPo getByCode(String code, int version);

    /**
     * 加载子对象不属性，型如sub:[]
     * @param code 编码
     * @param version 版本
     * @return 定义
     */
    BoDefPo loadSubWithoutAttrByCode(String code, int version);

    void exportBo(List<String> idList, String realFilePath);

    /**
     * By signature, load turns a definition into a String and parse turns a String back into a
     * definition, both in the format named by dataFormat.
     */
    String load(final BoDefPo boDef, DataFormat dataFormat);

    BoDefPo parse(String content, DataFormat dataFormat);

    List<BoDefPo> findById(String id, String dataType);

    List<BoDefPo> findByCode(String code, String dataType);

    List<BoDefPo> findByCode(String code, int version, String dataType);

    List<BoDefPo> findByCode(String code);

    /**
     * 	<pre>通过表单ID查询BO定义。</pre>
     * @param formId
     * @return
     */
    BoDefPo getByFormId(String formId);
}
