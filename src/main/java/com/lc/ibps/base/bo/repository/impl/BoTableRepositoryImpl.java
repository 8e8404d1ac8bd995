/*
 * Builds and loads table models for business object definitions. On the read side, getById and
 * getByDefCode fetch one table row and bracket each fetch between setForUpdate and
 * removeForUpdate. Unless the per-thread skip flag is set, cascadeLoad then attaches the columns,
 * their attribute codes and foreign-key flags, and walks the sub-table relations recursively,
 * passing down a dotted path of table ids. On the write side, convertBoTable turns a definition
 * tree into a table tree. It reuses an existing table's id and name or generates new ones, then
 * adds primary-key, foreign-key and attribute columns, with every column name recased by the
 * configured upper/lower setting.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.base.framework.table.ITableMeta;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 表模型
 */
@Repository
public class BoTableRepositoryImpl extends AbstractRepository<String, BoTablePo, BoTable> implements BoTableRepository {

    @Resource
    @Lazy
    private BoTableQueryDao boTableQueryDao;
    @Resource
    @Lazy
    private BoTableRelRepository boTableRelRepository;
    @Resource
    @Lazy
    private BoColumnRepository boColumnRepository;
    @Resource
    @Lazy
    private BoAttrColumnRepository boAttrColumnRepository;
    @Resource
    @Lazy
    private BoDefRepository boDefRepository;
    /**
     * Used only by getNewTableName, to reject a generated table name that already exists in the
     * database.
     */
    @Resource
    @Lazy
    private ITableMeta tableMeta;

    @Override
    public Class<BoTablePo> getPoClass() {
        return BoTablePo.class;
    }

    @Override
    protected IQueryDao<String, BoTablePo> getQueryDao() {
        return boTableQueryDao;
    }

    @Override
    public String getInternalCacheName() {
        return "ibps.bo";
    }

    /**
     * Per-thread switch read by getById and getByDefCode; TransmittableThreadLocal also carries
     * the value into tasks run through TTL-wrapped executors, so a child task can inherit a skip.
     */
    private ThreadLocal<String> skipCascade = new TransmittableThreadLocal<>();

    /**
     * Only non-blankness matters to isSkipCascade, so the stored "0" is just a marker; callers
     * must pair this with removeSkipCasade, or a pooled thread keeps skipping cascade loads in
     * later, unrelated calls.
     */
    @Override
    public void setSkipCascade() {
        skipCascade.set("0");
    }

    @Override
    public void removeSkipCasade() {
        skipCascade.remove();
    }

    private boolean isSkipCascade() {
        return StringUtil.isNotBlank(skipCascade.get());
    }

    /**
     * Looks the row up from a PO carrying only the id, returns null when nothing is found, and
     * otherwise cascades with the table's own id as the root path, so relations are found for the
     * position "id".
     */
    @Override
    public BoTablePo getById(String id) {
        BoTablePo boTable = new BoTablePo();
        boTable.setId(id);
        setForUpdate();
        boTable = transferPo(boTable);
        removeForUpdate();

        if (BeanUtils.isEmpty(boTable)) {
            return null;
        }
        // 是否跳过级联加载
        if (isSkipCascade()) {
            return boTable;
        }

        return cascadeLoad(boTable.getId(), boTable);
    }

    @Override
    public BoTablePo getByDefCode(String defCode) {
        return getByDefCode(defCode, null);
    }

    /**
     * Same lookup as getByDefCode but without the for-update bracket and without cascading, so the
     * result carries no columns or sub-tables.
     */
    @Override
    public BoTablePo getByDefCodeWithOutColumn(String defCode) {
        BoTablePo boTable = boTableQueryDao.getByKey("getIdByDefCode", b().a("defCode", defCode).p());
        return transferPo(boTable);
    }

    /**
     * Cascades with a null definition, so cascadeLoad resolves it from defCode and defVersion; the
     * root path is the table id, as in getById.
     */
    @Override
    public BoTablePo getByDefCode(String defCode, Integer defVersion) {
        BoTablePo boTable = boTableQueryDao.getByKey("getIdByDefCode", b().a("defCode", defCode).p());
        setForUpdate();
        boTable = transferPo(boTable);
        removeForUpdate();

        if (BeanUtils.isEmpty(boTable)) {
            return null;
        }
        // 是否跳过级联加载
        if (isSkipCascade()) {
            return boTable;
        }

        return cascadeLoad(null, defCode, defVersion, boTable.getId(), boTable);
    }

    /**
     * 级联加载业务表模型
     *
     * @param bodef        业务定义
     * @param defCode      业务定义编码
     * @param defVersion   业务版本
     * @param path         路径
     * @param boTable      表模型对象
     * @return
     */
    private BoTablePo cascadeLoad(BoDefPo bodef, String defCode, Integer defVersion, String path, BoTablePo boTable) {
        if (BeanUtils.isEmpty(boTable)) {
            return boTable;
        }

        String tableId = boTable.getId();
        // 获取列
        List<BoColumnPo> boColumnList = boColumnRepository.findByTableId(tableId);

        // Only the root call arrives with no definition; a null version loads the definition by
        // code, otherwise the sub-definition of that version is loaded, and recursive calls reuse
        // the definition they were handed.
        if (BeanUtils.isEmpty(bodef)) {
            bodef = BeanUtils.isEmpty(defVersion) ? boDefRepository.getByCode(defCode) : boDefRepository.loadSubWithoutAttrByCode(defCode, defVersion);
        }

        // Attribute codes come from the mappings of this definition, so the same table loaded
        // under a different definition may get other codes.
        loadAttrCode(bodef.getId(), boColumnList);

        // 加载外键字段
        loadFkColumn(boTable, boColumnList);

        // 添加列
        boTable.setBoColumnList(boColumnList);

        // 查找子表关系.
        List<BoTableRelPo> relList = boTableRelRepository.findByPP(boTable.getId(), path);

        // Relations are looked up by this table's id together with path, so a table reached along
        // different paths can have different sub-tables.
        for (BoTableRelPo relPo : relList) {
            setForUpdate();
            BoTablePo subBoTablePo = get(relPo.getSubId());
            removeForUpdate();
            // A relation is kept only when its sub-table's defCode matches one of the definition's
            // sub-definitions; a missing sub-table also yields null here and the relation is
            // skipped.
            BoDefPo subBoDefPo = getSubBoDef(bodef.getSubDefList(), subBoTablePo);
            if (BeanUtils.isNotEmpty(subBoDefPo)) {
                // fkColumn must be set before the recursive call, because loadFkColumn inside it
                // uses this value to flag the sub-table's foreign-key column.
                subBoTablePo.setFkColumn(relPo.getFkColumn());
                subBoTablePo.setFromColumn(relPo.getFromColumn());
                // The parent's columns were set on boTable before this loop, so getColumn can
                // resolve the parent column the relation starts from.
                subBoTablePo.setFkRelColumn(boTable.getColumn(relPo.getFromColumn()));
                subBoTablePo.setRelation(relPo.getRelation());
                // 级联加载子表模型
                cascadeLoad(subBoDefPo, subBoDefPo.getCode(), subBoDefPo.getVersion(), StringUtil.build(path, ".", relPo.getSubId()), subBoTablePo);
                boTable.addSubTable(subBoTablePo);
            }
        }
        return boTable;
    }

    /**
     * 获取子对象
     *
     * @param subBoDefList
     * @param subBoTablePo
     * @return
     */
    private BoDefPo getSubBoDef(List<BoDefPo> subBoDefList, BoTablePo subBoTablePo) {
        BoDefPo subBoDef = null;
        if (BeanUtils.isEmpty(subBoTablePo)) {
            return subBoDef;
        }
        if (BeanUtils.isEmpty(subBoDefList)) {
            return subBoDef;
        }
        for (BoDefPo subBoDefPo : subBoDefList) {
            if (subBoDefPo.getCode().equals(subBoTablePo.getDefCode())) {
                subBoDef = subBoDefPo;
                break;
            }
        }
        return subBoDef;
    }

    /**
     * 级联加载业务表模型
     * @param path     路径
     * @param boTable  表模型对象
     * @return
     */
    private BoTablePo cascadeLoad(String path, BoTablePo boTable) {
        if (BeanUtils.isEmpty(boTable)) {
            return boTable;
        }

        String tableId = boTable.getId();
        //获取列
        List<BoColumnPo> boColumnList = boColumnRepository.findByTableId(tableId);

        loadAttrCode(boColumnList);

        // 加载外键字段
        loadFkColumn(boTable, boColumnList);

        //添加列
        boTable.setBoColumnList(boColumnList);

        //查找子表关系.
        List<BoTableRelPo> relList = boTableRelRepository.findByPP(boTable.getId(), path);

        for (BoTableRelPo relPo : relList) {
            setForUpdate();
            BoTablePo subBoTablePo = get(relPo.getSubId());
            removeForUpdate();
            if (BeanUtils.isNotEmpty(subBoTablePo)) {
                subBoTablePo.setFkColumn(relPo.getFkColumn());
                subBoTablePo.setFromColumn(relPo.getFromColumn());
                subBoTablePo.setFkRelColumn(boTable.getColumn(relPo.getFromColumn()));
                subBoTablePo.setRelation(relPo.getRelation());
                //级联加载子表模型
                cascadeLoad(StringUtil.build(path, ".", relPo.getSubId()), subBoTablePo);
                boTable.addSubTable(subBoTablePo);
            }
        }
        return boTable;
    }

    /**
     * 加载外键列信息
     *
     * @param boTable
     * @param boColumnList
     */
    private void loadFkColumn(BoTablePo boTable, List<BoColumnPo> boColumnList) {
        for (BoColumnPo po : boColumnList) {
            if (po.getName().equals(boTable.getFkColumn())) {
                po.setIsFk("Y");
            } else {
                po.setIsFk("N");
            }
        }
    }

    /**
     * 按业务定义填充列的属性编码
     *
     * @param defId
     * @param boColumnList
     */
    private void loadAttrCode(String defId, List<BoColumnPo> boColumnList) {
        // Mappings are fetched once for the whole list; when defId is empty no column is filled
        // and each keeps the attribute code it was loaded with.
        if (BeanUtils.isEmpty(boColumnList)) return;
        List<BoAttrColumnPo> datas = boAttrColumnRepository.findByDefId(defId);
        for (BoColumnPo colPo : boColumnList) {
            if (BeanUtils.isNotEmpty(defId) && BeanUtils.isNotEmpty(colPo.getName())) {
                fillAttrCode(colPo, datas);
            }
        }
    }

    /**
     * 填充属性编码
     *
     * @param colPo
     * @param datas
     */
    private void fillAttrCode(BoColumnPo colPo, List<BoAttrColumnPo> datas) {
        // The column name is the fallback code; the loop does not break, so when several mappings
        // share the field name the last one wins. For example, column "name_" mapped to attribute
        // "name" gets attrCode "name" and that mapping's defId.
        colPo.setAttrCode(colPo.getName());
        for (BoAttrColumnPo boAttrColumnPo : datas) {
            if (boAttrColumnPo.getFieldName().equals(colPo.getName())) {
                colPo.setDefId(boAttrColumnPo.getDefId());
                colPo.setAttrCode(boAttrColumnPo.getAttrCode());
            }
        }
    }

    /**
     * 按表填充列的属性编码
     *
     * @param boColumnList
     */
    private void loadAttrCode(List<BoColumnPo> boColumnList) {
        if (BeanUtils.isEmpty(boColumnList)) return;
        // The table id is read from the first column, which holds because cascadeLoad passes a
        // list fetched for a single table id.
        List<BoAttrColumnPo> datas = boAttrColumnRepository.findByTableId(boColumnList.get(0).getTableId());
        for (BoColumnPo colPo : boColumnList) {
            if (BeanUtils.isNotEmpty(colPo.getName())) {
                fillAttrCode(colPo, datas);
            }
        }
    }

    @Override
    public BoTablePo convertBoTable(BoDefPo boDef) {
        // The empty path makes the root table's path equal its own id.
        return convertBoTable("", boDef);
    }

    /**
     * 将业务实体 转换为表模型对象
     *
     * @param path  路径
     * @param boDef 业务实体定义
     * @return
     */
    private BoTablePo convertBoTable(String path, BoDefPo boDef) {
        List<BoColumnPo> columnList = new ArrayList<>();
        String tableName = "";
        String tableId = "";

        //bo的模型是否已经存在
        BoTablePo boTable = this.getByDefCode(boDef.getCode(), boDef.getVersion());

        if (BeanUtils.isNotEmpty(boTable)) {
            boTable.setAdd(false);
            tableName = boTable.getName();
            tableId = boTable.getId();
        } else {
            boTable = new BoTablePo();
            boTable.setAdd(true);
            tableId = UniqueIdUtil.getId();
            // A generated name can throw BaseException when a table of that name already exists,
            // which aborts the whole conversion.
            tableName = getNewTableName(boDef);
        }

        //主键编码
        BoColumnPo pkColumn = buildPkColumn(tableName, boDef);
        columnList.add(pkColumn);
        boTable.setPkColumn(pkColumn.getName());

        // 表类型:已存在的表
        final String isExtTbl = BoType.OUT.getValue().equals(boDef.getBoType()) ? "Y" : "N";
        boTable.setIsExternal(isExtTbl);

        // Foreign-key handling applies only to definitions that declare fk; the table's fromColumn
        // comes from the fk column's reference column, which is not recased.
        if (StringUtil.isNotEmpty(boDef.getFk())) {
            // 外键编码
            final BoColumnPo fkColumn = buildFkColumn(tableName, boDef);
            boTable.setFkColumn(fkColumn.getName());
            boTable.setFromColumn(fkColumn.getFkRefColumn());
            // 主键带出的子表属于主表一对一关系，亦不新建列，只加关联关系.
            if (boDef.getFk().equals(boDef.getPk())) {
                pkColumn.setIsFk("Y");
            } else {
                //外键
                columnList.add(fkColumn);
            }
            boTable.setRelation(boDef.getRelation());
        }
        //bo对象的表名.
        boTable.setId(tableId);
        boTable.setName(tableName);
        boTable.setDefCode(boDef.getCode());
        boTable.setDefVersion(boDef.getVersion());
        if (StringUtil.isEmpty(boDef.getDesc())) {
            boTable.setDesc(boDef.getName());
            boTable.setComment(boDef.getName());
        } else {
            boTable.setDesc(boDef.getDesc());
            boTable.setComment(boDef.getDesc());
        }
        boTable.setTableType(boDef.getBoType());
        boTable.setDsAlias(boDef.getDsAlias());
        //路径加主表Id
        path = BeanUtils.isEmpty(path) ? boTable.getId() : StringUtil.build(path, ".", boTable.getId());
        boTable.setPath(path);
        //属性
        List<BoAttributePo> attrList = boDef.getCommonAttrList();
        if (BeanUtils.isNotEmpty(attrList)) {
            BoColumnPo col = null;
            for (int i = 0; i < attrList.size(); i++) {
                // The index is the current list size, so attributes follow the key columns: with
                // pk and a separate fk, the first attribute gets index 2.
                col = convertAttribute(attrList.get(i), tableId, tableName, columnList.size());
                col.setDefId(boDef.getId());
                columnList.add(col);
            }
            // The column list is attached only when there are attributes; otherwise the pk and fk
            // columns built above are not set on the table.
            boTable.setBoColumnList(columnList);
        }
        //关系.
        List<BoDefPo> subDefList = boDef.getSubDefList();
        if (BeanUtils.isNotEmpty(subDefList)) {
            for (BoDefPo subDef : subDefList) {
                // Sub-definitions are converted with this table's path, and their fromColumn is
                // resolved against this table's columns to fill fkRelColumn.
                BoTablePo subTablePo = convertBoTable(boTable.getPath(), subDef);
                subTablePo.setFkRelColumn(boTable.getColumn(subTablePo.getFromColumn()));
                boTable.addSubTable(subTablePo);
            }
        }
        return boTable;
    }

    /**
     * 将业务属性转换为表字段对象
     *
     * @param attr    属性
     * @param tableId 表id
     * @param tableName 表名
     * @param index 字段序号
     * @return
     */
    private BoColumnPo convertAttribute(BoAttributePo attr, String tableId, String tableName, int index) {
        // Copies name, code, texts and type from the attribute; key flags are always "N", and the
        // name is recased last.
        BoColumnPo column = new BoColumnPo();
        column.setName(attr.getFieldName());
        column.setAttrCode(attr.getCode());
        column.setComment(attr.getName());
        column.setDesc(attr.getDesc());
        column.setDefaultValue(attr.getDefValue());
        column.setFormat(attr.getFormat());
        setBoColumnType(attr, column);
        column.setTableId(tableId);
        column.setTableName(tableName);
        column.setIndex(index);
        column.setIsNull(attr.getIsNull());
        column.setIsIndex(attr.getIsIndex());

        column.setIsPk("N");
        column.setIsFk("N");

        // "upper" or "lower" is matched case-insensitively; any other setting keeps the field name
        // exactly as defined.
        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * 设置业务字段的类型、长度、精度信息
     *
     * @param attr
     * @param column
     */
    private BoColumnPo setBoColumnType(BoAttributePo attr, BoColumnPo column) {
        if (null == attr) {
            return column;
        }
        String dataType = attr.getDataType();
        int length = attr.getAttrLength() != null ? attr.getAttrLength() : 0;
        int precision = attr.getPrecision() == null ? 0 : attr.getPrecision();

        // The clob and int branches keep the value; everything not listed, including null, falls
        // through to varchar.
        if ("clob".equals(dataType)) {
            dataType = "clob";
        } else if ("int".equals(dataType)) {
            dataType = "int";
        } else if ("long".equals(dataType) || "number".equals(dataType) || "float".equals(dataType) || "double".equals(dataType)) {
            dataType = "number";
        } else if ("date".equals(dataType) || "datetime".equals(dataType) || "time".equals(dataType) || "timestamp".equals(dataType)) {
            dataType = "date";
        } else {
            dataType = "varchar";
        }

        int charLen = 0;
        int intLen = 0;
        int decimalLen = 0;

        // Date and clob columns keep all three lengths at 0; a non-positive length defaults to 18
        // digits for numbers and 200 characters for varchar.
        if ("int".equals(dataType) || "number".equals(dataType)) {
            intLen = length <= 0 ? 18 : length;
            decimalLen = precision > 0 ? precision : 0;
        } else if ("varchar".equals(dataType)) {
            charLen = length <= 0 ? 200 : length;
        }

        column.setColumnType(dataType);
        column.setCharLen(charLen);
        column.setIntLen(intLen);
        column.setDecimalLen(decimalLen);

        return column;
    }

    /**
     * 获取一个新表名
     *
     * @param boDef
     * @return
     */
    private String getNewTableName(BoDefPo boDef) {
        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if (BoType.OUT.getValue().equals(boDef.getBoType())) {
            if ("upper".equalsIgnoreCase(upperlower)) {
                return boDef.getTblName().toUpperCase();
            } else if ("lower".equalsIgnoreCase(upperlower)) {
                return boDef.getTblName().toLowerCase();
            }
            return boDef.getTblName();
        }

        //按表名前缀与业务编码生成
        String code = boDef.getCode();
        String profix = AppUtil.getProperty("business.table.profix", "T_", true);
        String tableName= StringUtil.build(profix, code);
        if ("upper".equalsIgnoreCase(upperlower)) {
            tableName = tableName.toUpperCase();
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            tableName = tableName.toLowerCase();
        }

        // Raises ERROR_TABLE_ALREADY_EXISTS, with the name filled into the message, when the
        // generated name is already taken.
        if(tableMeta.isTableExist(tableName)) {
            throw new BaseException(StateEnum.ERROR_TABLE_ALREADY_EXISTS.getCode(), String.format(StateEnum.ERROR_TABLE_ALREADY_EXISTS.getText(), tableName), tableName);
        }
        return tableName;
    }

    /**
     * 创建一个主键列。
     *
     * @param tableName
     * @param boDef
     * @return
     */
    private BoColumnPo buildPkColumn(String tableName, BoDefPo boDef) {
        // Uses the definition's pk attribute when present, otherwise the default id_ column;
        // either way the column is tagged with the definition id.
        BoColumnPo column = null;
        BoAttributePo pkAttr = boDef.getPkAttr();
        if (BeanUtils.isEmpty(pkAttr)) {
            column = buildDefPkColumn(tableName);
        } else {
            column = buildPkColumn(tableName, pkAttr);
        }
        column.setDefId(boDef.getId());

        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * 构建主键列
     *
     * @param tableName
     * @param pkAttr
     * @return
     */
    private BoColumnPo buildPkColumn(String tableName, BoAttributePo pkAttr) {
        // Built from the pk attribute with index 0; type and lengths follow setBoColumnType, so an
        // attribute with no data type becomes varchar(200).
        BoColumnPo column = new BoColumnPo();
        column.setTableName(tableName);
        column.setName(pkAttr.getFieldName());
        column.setAttrCode(pkAttr.getCode());
        column.setComment(pkAttr.getName());
        column.setDesc(pkAttr.getName());
        column.setIsNull("Y");
        column.setIsPk("Y");
        column.setIsFk("N");
        column.setIndex(0);
        setBoColumnType(pkAttr, column);

        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * 构建默认主键列
     *
     * @param tableName
     * @return
     */
    private BoColumnPo buildDefPkColumn(String tableName) {
        // Default key column: "id_" as varchar(64), with attribute code "id", no decimals and
        // index 0.
        BoColumnPo column = new BoColumnPo();
        column.setTableName(tableName);
        column.setName("id_");
        column.setAttrCode("id");
        column.setComment("主键");
        column.setDesc("主键");
        column.setColumnType("varchar");
        column.setCharLen(64);
        column.setIntLen(0);
        column.setDecimalLen(0);
        column.setIsNull("Y");
        column.setIsPk("Y");
        column.setIsFk("N");
        column.setIndex(0);

        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * 构建外键列
     *
     * @param tableName
     * @param boDef
     * @return
     */
    private BoColumnPo buildFkColumn(String tableName, BoDefPo boDef) {
        // Without an fk attribute the default parent_id_ column is used; otherwise the fk
        // attribute is paired with the definition's fk relation attribute, which supplies the
        // referenced column.
        BoColumnPo column = null;
        BoAttributePo fkAttr = boDef.getFkAttr();
        if (BeanUtils.isEmpty(fkAttr)) {
            column = buildDefFkColumn(tableName);
        } else {
            BoAttributePo fromAttr = boDef.getFkRelAttribute();
            column = buildFkColumn(tableName, fkAttr, fromAttr);
        }
        column.setDefId(boDef.getId());

        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * 构建外键列
     *
     * @param tableName
     * @param fkAttr
     * @param fromAttr
     * @return
     */
    private BoColumnPo buildFkColumn(String tableName, BoAttributePo fkAttr, BoAttributePo fromAttr) {
        BoColumnPo column = new BoColumnPo();
        column.setTableName(tableName);
        // When no relation attribute exists, fkRefColumn stays unset, so the table's fromColumn is
        // null and no parent column is resolved for it.
        if (BeanUtils.isNotEmpty(fromAttr)) {
            column.setFkRefColumn(fromAttr.getFieldName());
        }
        column.setName(fkAttr.getFieldName());
        column.setAttrCode(fkAttr.getCode());
        column.setComment(fkAttr.getName());
        column.setDesc(fkAttr.getName());
        column.setIsNull("N");
        column.setIsIndex("Y");
        column.setIsPk("N");
        column.setIsFk("Y");
        column.setIndex(0);
        setBoColumnType(fkAttr, column);

        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * 获取业务默认外键列
     *
     * @param tableName
     * @return
     */
    private BoColumnPo buildDefFkColumn(String tableName) {
        // Default foreign key: "parent_id_" as varchar(64), indexed and not nullable, referencing
        // "id_" in the parent table.
        BoColumnPo column = new BoColumnPo();
        column.setTableName(tableName);
        column.setFkRefColumn("id_");
        column.setName("parent_id_");
        column.setAttrCode("parentId");
        column.setComment("外键");
        column.setDesc("外键");
        column.setColumnType("varchar");
        column.setCharLen(64);
        column.setIntLen(0);
        column.setDecimalLen(0);
        column.setIsNull("N");
        column.setIsIndex("Y");
        column.setIsPk("N");
        column.setIsFk("Y");
        column.setIndex(0);

        String upperlower = DbUtil.getBusinessTableUpperOrLower();
        if ("upper".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toUpperCase());
        } else if ("lower".equalsIgnoreCase(upperlower)) {
            column.setName(column.getName().toLowerCase());
        }

        return column;
    }

    /**
     * Passes the statement key for rows and the key for ids to the base findByKey, with no query
     * parameters.
     */
    @Override
    public List<BoTablePo> findByMainBodef() {
        return findByKey("findByMainBodef", "findIdsByMainBodef", null);
    }
}
