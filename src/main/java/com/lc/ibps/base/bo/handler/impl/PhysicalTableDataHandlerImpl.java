package com.lc.ibps.base.bo.handler.impl;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * BO数据服务生成类
 */
@Service
public class PhysicalTableDataHandlerImpl implements PhysicalTableDataHandler {

    private final static Logger logger = LoggerFactory.getLogger(PhysicalTableDataHandlerImpl.class);

    /**
     * An always-true condition lets every builder append each filter as " and COL=?" without
     * tracking whether it is the first one, and leaves the SQL valid when no filter follows.
     */
    private static final String WHERE_CLAUSE = " WHERE 1 = 1 ";

    @Resource
	@Lazy
    private BoAttrColumnQueryDao boAttrColumnQueryDao;
    @Resource
    @Lazy
    protected CurrentContext currentContext;
    /**
     * Used only on the auto-increment insert path, which executes the insert directly to read back
     * the generated key.
     */
    @Resource
    @Lazy
    protected JdbcTemplateProvider jdbcTemplateProvider;
	/**
	 * Used by getDatas to run the selects that find existing child rows while building deletes.
	 */
	@Resource
	@Lazy
	protected MybatisTemplateProvider mybatisTemplateProvider;

    /**
     * Only the presence of a value matters: any non-null value turns on named placeholders, and
     * the stored "0" is never read. Being a TransmittableThreadLocal, the flag also reaches tasks
     * run through TTL-wrapped executors from this thread.
     */
    private static final ThreadLocal<String> LOCAL_MYBATIS_NAMED_PARAMTER = new TransmittableThreadLocal<>();

    /**
     * Checked again at every placeholder rather than once per statement, so the flag must stay the
     * same while one statement is being built or its placeholder styles would be mixed.
     */
    private boolean isMybatisNamedParamter() {
		return LOCAL_MYBATIS_NAMED_PARAMTER.get() != null;
	}

    @Override
	public void setMybatisNamedParamter() {
		// Stays set for the current thread until removeMybatisNamedParamter is called; on pooled
		// threads a forgotten remove would carry the named style into later, unrelated builds.
		LOCAL_MYBATIS_NAMED_PARAMTER.set("0");
	}

    @Override
	public void removeMybatisNamedParamter() {
		LOCAL_MYBATIS_NAMED_PARAMTER.remove();
	}

    @Override
    public SqlMapVo genSqlMap(BoTablePo boTable, String bizId) {
        // A bizId-only lookup is treated as a master lookup, i.e. filtered by primary key rather
        // than by foreign key.
        return genSqlMap(boTable, bizId, true);
    }

    @Override
    public SqlMapVo genSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
        // With isMaster false, bizId is the parent's key and the query returns all child rows
        // pointing at it.
        return createSelectSqlMap(boTable, bizId, isMaster);
    }

    @Override
    public SqlMapVo genCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
        // The result is a key-column select, not an aggregate, so callers count the returned rows
        // themselves.
        return createSelectCountSqlMap(boTable, bizId, isMaster);
    }

    /**
     * 创建查询sql（单表）
     * @param boTable
     * @param bizId 业务主键
     * @param isMaster 是否主表
     * @return
     */
    private SqlMapVo createSelectSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
        SqlMapVo sqlMap = new SqlMapVo();
        Object[] param = {};
        StringBuilder sql = new StringBuilder("SELECT ");
        List<BoColumnPo> boColumnList = boTable.getBoColumnList();
        // Each column is written as " NAME,", and the final comma is cut below; for columns ID_
        // and NAME_ on table T the text becomes "SELECT  ID_, NAME_ FROM T WHERE 1 = 1 ".
        for(BoColumnPo bc :  boColumnList) {
            sql.append(" ").append(bc.getName()).append(",");
        }
        sql.setLength(sql.length() - 1);
        sql.append(" FROM ").append(boTable.getName()).append(WHERE_CLAUSE);

        // Remembered for ORDER BY: in the master branch it ends as the last primary-key column, in
        // the child branch as the first primary-key column.
        String pk = null;
        // Numbers the named placeholders from p0 within this one statement; positional mode does
        // not use it.
        int paramterIndex = 0;
       	// Master lookup: every primary-key column is compared with the same bizId value, so a
       	// composite key gets bizId bound once per key column.
       	if (isMaster) {
            List<Column> pkColumns = boTable.getPrimayKey();
            for (Column col : pkColumns) {
                String colName = col.getName();
                pk = colName;
                if (isMybatisNamedParamter()) {
            		sql.append(" ").append("and").append(" ").append(colName).append("=#{p").append(paramterIndex++).append("}");
                } else {
                	sql.append(" ").append("and").append(" ").append(colName).append("=?");
                }
                // Grows the array by one slot per condition, which keeps the value order identical
                // to the placeholder order.
                param  = Arrays.copyOf(param, param.length + 1);
                // A numeric key with an empty bizId gets 0 instead of an empty string, so the
                // comparison stays numeric; e.g. an INT key ID_ and bizId "" give "... and ID_=?"
                // with params {0}.
                if (("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) && StringUtil.isEmpty(bizId)) {
                	param[param.length - 1] = 0;
				} else {
					param[param.length - 1] = bizId;
				}
            }
        } else {
            // Child lookup: rows are matched by their foreign-key columns against the parent's key
            // held in bizId, and sorted by the child's first primary-key column when it has one.
            if (BeanUtils.isNotEmpty(boTable.getPrimayKey())) {
                pk = boTable.getPrimayKey().get(0).getName();
            }
            List<Column> fkColumns = boTable.getForeignKey();
            for (Column col : fkColumns) {
                String colName = col.getName();
            	if (isMybatisNamedParamter()) {
            		sql.append(" ").append("and").append(" ").append(colName).append("=#{p").append(paramterIndex++).append("}");
                } else {
                	sql.append(" ").append("and").append(" ").append(colName).append("=?");
                }

                param  = Arrays.copyOf(param, param.length + 1);
                // Same numeric fallback as the master branch: an empty parent key on an int or
                // number foreign key binds 0.
                if (("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) && StringUtil.isEmpty(bizId)) {
                	param[param.length - 1] = 0;
				} else {
					param[param.length - 1] = bizId;
				}
            }
        }
        if (StringUtil.isNotEmpty(pk)) {
            // The business.table.sub.order.asc setting, default true, chooses the sort direction,
            // and it applies to master lookups as well as child lookups; with no key column no
            // ORDER BY is added.
            Boolean isAsc = AppUtil.getProperty("business.table.sub.order.asc", Boolean.class, true);
            if (isAsc) {
                sql.append(" ORDER BY ").append(pk).append(" ASC ");
            } else {
                sql.append(" ORDER BY ").append(pk).append(" DESC ");
            }
        }
        sqlMap.setSql(sql.toString());
        // Selects carry one flat array through setParam, while the save builders use setParams
        // with a list of arrays.
        sqlMap.setParam(param);
        sqlMap.setDsAlias(boTable.getDsAlias());

        return sqlMap;
    }

    /**
     * 创建查询记录条数的sql
     * @param boTable
     * @param bizId 业务主键值
     * @param isMaster 是否主表
     * @return
     */
    private SqlMapVo createSelectCountSqlMap(BoTablePo boTable, String bizId, boolean isMaster) {
        SqlMapVo sqlMap = new SqlMapVo();
        Object[] param = {};
        StringBuilder selectSql = new StringBuilder("SELECT ");

        int paramterIndex = 0;
        // FROM and WHERE are built in their own buffer so the selected key columns can be gathered
        // in the same loop and joined in front afterwards.
        if (isMaster) {
            StringBuilder sql = new StringBuilder().append(" FROM ").append(boTable.getName()).append(WHERE_CLAUSE);
            List<Column> pkColumns = boTable.getPrimayKey();
            for (Column col : pkColumns) {
                String colName = col.getName();
                selectSql.append(colName).append(",");
                if (isMybatisNamedParamter()) {
            		sql.append(" ").append("and").append(" ").append(colName).append("=#{p").append(paramterIndex++).append("}");
                } else {
                	sql.append(" ").append("and").append(" ").append(colName).append("=?");
                }
                param  = Arrays.copyOf(param, param.length + 1);

                // Same rule as the plain select: an empty bizId on a numeric key binds 0 rather
                // than an empty string.
                if (("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) && StringUtil.isEmpty(bizId)) {
                	param[param.length - 1] = 0;
				} else {
					param[param.length - 1] = bizId;
				}
            }
            // Cuts the trailing comma of the key list and attaches the FROM part; for key ID_ on
            // table T the SQL reads "SELECT ID_ FROM T WHERE 1 = 1  and ID_=?".
            selectSql.setLength(selectSql.length() - 1);
            selectSql.append(sql);
        }
        sqlMap.setSql(selectSql.toString());
        sqlMap.setParam(param);
        sqlMap.setDsAlias(boTable.getDsAlias());
        return sqlMap;
    }

    /**
     * 生成保存sql
     * @param boTable
     * @param instDataMap
     * @param saveMode
     * @param extAttr
     * @return
     */
    @Override
    public List<SqlMapVo> genSqlMap(BoTablePo boTable, Map<String, Object> instDataMap, String saveMode, Map<String, Object> extAttr) {
        if (logger.isDebugEnabled()) {
            logger.debug("sql create , saveMode = {}, data = {}", saveMode, instDataMap);
        }
        // The public entry always starts at the master table; child tables are reached through
        // genSubSql.
        return genSqlMap(boTable, instDataMap, saveMode, true, extAttr);
    }

    private List<SqlMapVo> genSqlMap(BoTablePo boTable, Map<String, Object> instDataMap, String saveMode, boolean isMaster,
         Map<String, Object> extAttr) {
        // Statements are collected in execution order; the delete builders put child statements
        // before the parent statement.
        List<SqlMapVo> sqls = new ArrayList<SqlMapVo>();

        SqlMapVo vo = null;
        Map<String, Object> masterDataMap = instDataMap;
        // For the master, the row is nested in the instance map under the table's defCode; for a
        // child the caller passes the row map itself.
        if (isMaster) {
            // 主表
            masterDataMap = (Map<String, Object>) instDataMap.get(boTable.getDefCode());
        }

        if (logger.isDebugEnabled()) {
            logger.debug("sql create = {}", masterDataMap);
        }

        // A missing or empty row yields an empty list and child tables are not visited.
        if (BeanUtils.isEmpty(masterDataMap)) {
            return sqls;
        }

        String masterId = null;
        // 主键
        List<Column> pks = boTable.getPrimayKey();
        // A table without a key falls back to attribute "id" of type varchar; with a composite key
        // only the first key column decides the mode and the generated value.
        String pkKey = "id";
        String pkType = "varchar";
        //有主键才取
        if (BeanUtils.isNotEmpty(pks)) {
        	pkKey = boTable.getPrimayKey().get(0).getAttrCode();
        	pkType = boTable.getPrimayKey().get(0).getColumnType();
        }

        //没有主键的数据默认为新增
        if (BeanUtils.isEmpty(masterDataMap.get(pkKey))) {
            saveMode = "add";
        }

        if ("add".equalsIgnoreCase(saveMode)) {
        	//如果不是自增的数据类型
        	if (!"int".equalsIgnoreCase(pkType) && !"number".equalsIgnoreCase(pkType)) {
        		// 生成主键
                masterId = BeanUtils.isEmpty(masterDataMap.get(pkKey))? UniqueIdUtil.getId() : masterDataMap.get(pkKey).toString();
                boTable.setBizId(masterId);
                masterDataMap.put(pkKey, masterId);

                vo = createInsertSqlMap(boTable, masterId, masterDataMap, isMaster,
                    extAttr);
                if (BeanUtils.isNotEmpty(vo)) {
                    sqls.add(vo);
                }
			} else {//主键为自增
				// A numeric key is treated as database-generated, and only a MySQL data source is
				// accepted for that; any other database type throws.
				String dbtype = getDbType(boTable);
				//暂时只支持mysql
				if (!"mysql".equals(dbtype)) {
					throw new BaseException(StateEnum.ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL.getCode(),StateEnum.ERROR_SQL_PRIMARY_KEY_AUTO_INCREMENTING_ONLY_MYSQL.getText());
				}
				if (BeanUtils.isEmpty(masterDataMap.get(pkKey))) {
					// The insert below is executed through a JdbcTemplate, which binds "?"
					// placeholders, so the named style is turned off while it is built and turned
					// back on right after.
					boolean namedParameterWasOn = false;
					if (isMybatisNamedParamter()) {
						namedParameterWasOn = true;
						removeMybatisNamedParamter();
					}
					// A null key value is bound to the primary-key column, which leaves MySQL free
					// to assign the auto-increment value.
					vo = createInsertSqlMap(boTable, null, masterDataMap, isMaster,extAttr);
					if (namedParameterWasOn) {
						setMybatisNamedParamter();
					}
					// Child rows need the generated key as their foreign key, so with child tables
					// the insert runs now and is not added to the list; without child tables it is
					// queued like any other statement.
					if(BeanUtils.isNotEmpty(vo) && boTable.getSubTableList().size() > 0) {
						JdbcTemplate jdbcTemplate;
						// The table's own data source alias is used when set; otherwise the
						// JdbcTemplate comes from the default alias.
						if (StringUtil.isNotEmpty(vo.getDsAlias())) {
							jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(vo.getDsAlias());
						} else {
							jdbcTemplate = TableMetaUtil.getJdbcTemplateByDsAlias(DataSourceUtil.getDefaultDsAlias());
						}
						// Executes the first parameter array and returns the generated key as an
						// int; it is stored as a string on the table's id, which genSubSql below
						// passes to the children as their foreign-key value, and in the row.
						int idValue = jdbcTemplateProvider.insertAndGetAutoIncrementId(jdbcTemplate, vo.getSql(), vo.getParams().get(0));
						masterId = StringUtil.build(idValue, "");
						boTable.setId(masterId);
						masterDataMap.put(pkKey, masterId);
					} else {
						sqls.add(vo);
					}
				} else {
					// 生成主键
	                masterId = BeanUtils.isEmpty(masterDataMap.get(pkKey))? UniqueIdUtil.getId() : masterDataMap.get(pkKey).toString();
	                boTable.setId(masterId);
	                boTable.setBizId(masterId);
	                masterDataMap.put(pkKey, masterId);

	                vo = createInsertSqlMap(boTable, masterId, masterDataMap, isMaster,
	                    extAttr);
	                if (BeanUtils.isNotEmpty(vo)) {
	                    sqls.add(vo);
	                }
				}
			}
        } else if ("upd".equalsIgnoreCase(saveMode)) {
            // The key is known to be present here, since an empty key was turned into "add" above;
            // it becomes the statement's mainKey.
            boTable.setBizId(masterDataMap.get(pkKey).toString());

            vo = createUpdateSqlMap(boTable, masterDataMap, isMaster,
                extAttr);
            if (BeanUtils.isNotEmpty(vo)) {
                sqls.add(vo);
            }
        } else if ("del".equalsIgnoreCase(saveMode)) {
            // The returned list already holds any child deletes ahead of this row's own delete.
            List<SqlMapVo> sqlVos = createDeleteSqlMap(boTable, masterDataMap, isMaster,
                extAttr);
            if (BeanUtils.isNotEmpty(sqlVos)) {
                sqls.addAll(sqlVos);
            }

            // 处理子表删除
            if (!isMaster && boTable.hasSub()) {
                List<Column> pkCols = boTable.getPrimayKey();
                String parentPkKey = pkCols.get(0).getAttrCode();

                List<BoTablePo> subTables = boTable.getSubTableList();
                for (BoTablePo subBoTable : subTables) {
                    // 删除子表的行数据
                    List<Column> subPkCols = subBoTable.getPrimayKey();
                    String subPkKey = subPkCols.get(0).getAttrCode();

                    // Selects rows of the child table whose foreign key equals this row's key
                    // value; getDatas runs the query immediately.
                    SqlMapVo selectSql = createSelectSqlMap(subBoTable, masterDataMap.get(parentPkKey).toString(), false);
                    List<Map<String, Object>> datas = this.getDatas(subBoTable, selectSql);

                    if (BeanUtils.isNotEmpty(datas)) {
                        // One map is cleared and refilled per row; the delete builders copy its
                        // values into their own parameter arrays, so earlier statements are not
                        // affected by the reuse.
                        Map<String, Object> subDataMap = new HashMap<String, Object>();
                        for (Map<String, Object> data : datas) {
                            String subId = MapUtil.getString(data, subPkKey);
                            subDataMap.clear();
                            subDataMap.put(subPkKey, subId);
                            // Each row map carries only the child's key and its first foreign key,
                            // set to this row's key value.
                            subDataMap.put(subBoTable.getForeignKey().get(0).getAttrCode(), masterDataMap.get(parentPkKey));

                            List<SqlMapVo> subSqlVos = createDeleteSqlMap(subBoTable, subDataMap, false, extAttr);
                            if (BeanUtils.isNotEmpty(subSqlVos)) {
                                sqls.addAll(subSqlVos);
                            }
                        }
                    }
                }

                return sqls;
            }

        } else if ("del_logic".equalsIgnoreCase(saveMode)) {
            List<SqlMapVo> sqlVos = createDeleteLogicSqlMap(boTable, masterDataMap, isMaster,
                extAttr);
            if (BeanUtils.isNotEmpty(sqlVos)) {
                sqls.addAll(sqlVos);
            }
        }

        // Master deletes stop here: the delete builders already covered child tables from the
        // nested data, and genSubSql would treat the same children again.
        if (isMaster && ("del".equalsIgnoreCase(saveMode)
            || "del_logic".equalsIgnoreCase(saveMode))) {
            return sqls;
        }

        // All other modes go on to child tables with the row map, which holds the nested child
        // data, and the table id as the default foreign-key value.
        return this.genSubSql(sqls, boTable.getSubTableList(), masterDataMap,
            boTable.getId(), pkKey, saveMode, extAttr);
    }

    /**
     * 生成子表SQL
     * @param sqls
     * @param subTableList
     * @param masterDataMap
     * @param boTableId
     * @param fkKey
     * @param saveMode
     * @param extAttr
     * @return
     */
    private List<SqlMapVo> genSubSql(List<SqlMapVo> sqls, List<BoTablePo> subTableList,
        Map<String, Object> masterDataMap, String boTableId, String fkKey, String saveMode,
        Map<String, Object> extAttr) {
        String subDataSaveSign; // 保存时主表对子表的操作标示
        Map<String, Object> subDataMap;
        // No child tables means no further statements.
        if (BeanUtils.isEmpty(subTableList)) {
            return sqls;
        }

        List<Object> subDatas;
        for (BoTablePo subTable : subTableList) {
            if (null == subTable) {
                continue;
            }
            fkKey = subTable.getForeignKey().get(0).getAttrCode();

            // The parent's id is the default link value; when the child declares an fkRelColumn,
            // that parent attribute's value from the row map is used instead.
            Object fkValue = boTableId;
            if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
            	fkValue = masterDataMap.get(subTable.getFkRelColumn().getAttrCode());
            }

            // Child data sits in the parent row under the child's defCode; a child with no data is
            // skipped.
            Object subObject = masterDataMap.get(subTable.getDefCode());
            if (BeanUtils.isEmpty(subObject)) {
                continue;
            }

            // A one-to-one child must carry a single map and a one-to-many child a list; a
            // mismatch throws with the child's comment in the message, and any other relation
            // value is rejected below.
            if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
                // 子表与主表之间为一对一的关系
                if (!(subObject instanceof Map)) {
                    throw new BaseException(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOMANY_ONETOONE.getCode(),
                            String.format(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOMANY_ONETOONE.getText(), subTable.getComment()),
                            subTable.getComment());
                }

                subDataMap = (Map<String, Object>) subObject;

                // A row-level "_subDataSaveSign" overrides the inherited mode; e.g. in a parent
                // update, a child row signed "del" is deleted while its siblings follow "upd".
                subDataSaveSign = MapUtil.getString(subDataMap, "_subDataSaveSign", saveMode);

                genSubSql(subDataSaveSign, extAttr, sqls, fkValue.toString(), subTable, subDataMap);
            } else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
                // 子表与主表之间为一对多的关系
                if (!(subObject instanceof List)) {
                    throw new BaseException(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOONE_ONETOMANY.getCode(),
                            String.format(StateEnum.ERROR_SQL_CHILD_TABLE_RELATIONSHIP_ONETOONE_ONETOMANY.getText(), subTable.getComment()),
                            subTable.getComment());
                }

                subDatas = (List<Object>) subObject;

                if (BeanUtils.isEmpty(subDatas)) {
                    continue;
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("saveMode = {}, subTable = {}, subDataSize = {}", saveMode,
                        subTable.getDefCode(), subDatas.size());
                }

                // Each list element is cast to a map, so one-to-many data must be a list of maps.
                for (Object subData : subDatas) {
                    subDataMap = (Map<String, Object>) subData;
                    subDataSaveSign = MapUtil.getString(subDataMap, "_subDataSaveSign",
                        saveMode);

                    genSubSql(subDataSaveSign, extAttr, sqls, fkValue.toString(), subTable,
                        subDataMap);
                }
            } else {
                throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(),
                		String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),
                        subTable.getRelation()
                );
            }
        }

        return sqls;
    }

    private void genSubSql(String saveMode, Map<String, Object> extAttr, List<SqlMapVo> sqls,
        String masterId, BoTablePo subTable, Map<String, Object> subDataMap) {
        String fkKey = null;
        // 保存主表时，主表的子表操作标示为空。这里通过判断主键的值来确定子表操作方法(_subDataSaveSign值为空时)
        if (StringUtil.isEmpty(saveMode)) {
            String pkCode = subTable.getPrimayKey().get(0).getAttrCode();
            if (BeanUtils.isNotEmpty(subDataMap.get(pkCode))) {
                saveMode = "upd";
            }
        }
        // For updates the row gets the parent key under its first foreign-key attribute and the
        // table records it as parentId; the early return keeps the shared call at the end from
        // adding the row twice.
        if ("upd".equalsIgnoreCase(saveMode)) {
            fkKey = subTable.getForeignKey().get(0).getAttrCode();

            subDataMap.put(fkKey, masterId);
            subTable.setParentId(masterId);
            sqls.addAll(genSqlMap(subTable, subDataMap, "upd", false, extAttr));
            return;
        } else if ("add".equalsIgnoreCase(saveMode)) {
            // For inserts only parentId is set: createInsertSqlMap binds the foreign-key column
            // from getParentId when the column name matches getFkColumn, not from the row map.
            subTable.setParentId(masterId);
        } else if ("del".equalsIgnoreCase(saveMode)) {
            fkKey = subTable.getForeignKey().get(0).getAttrCode();

            // Deletes match on the foreign key too, so the row map gets the parent key before the
            // delete builders read it.
            subDataMap.put(fkKey, masterId);
            subTable.setParentId(masterId);
        }
        // Runs for every mode except "upd", with isMaster false, so the row map is used directly
        // and not looked up by defCode.
        sqls.addAll(genSqlMap(subTable, subDataMap, saveMode, false, extAttr));
    }

    /**
     * 创建新增sql（单表）
     */
    private SqlMapVo createInsertSqlMap(BoTablePo boTable, String pkValue, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
        SqlMapVo sqlMap = new SqlMapVo();
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlValue = new StringBuilder();
        List<Object[]> params = new ArrayList<Object[]>();
        Object[] param = {};

        String tableName = boTable.getName();
        List<Column> columns = boTable.getColumnList();
        // An insert needs at least one column; a table without columns throws.
        if (Collections.isEmpty(columns)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getCode(),
        			StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getText()
            );
        }
        sql.append("insert into ").append(tableName).append("(");
        sqlValue.append("values(");
        // Read once here for the Oracle jdbcType hints; solvePostgresNumeric looks the type up
        // again for each column.
        String dbtype = getDbType(boTable);
        int paramterIndex = 0;
        // Each column adds a name, a value expression and one parameter, always in the same order,
        // so the three stay aligned.
        for (Column col : columns) {
            String colName = col.getName();
            String attrCode = col.getAttrCode();

            Object colValue = subDataMap.get(attrCode);
            if (logger.isDebugEnabled()) {
                logger.debug("table name {},colName {}, attrCode {}, colValue {}.", boTable.getName(), colName, attrCode, colValue);
            }

            sql.append(colName).append(",");

            // Non-empty only for Postgres "number" columns, e.g. "99999.99" for 5 integer and 2
            // decimal digits, and only then is the value wrapped in to_number.
            String numericFormat = solvePostgresNumeric(boTable, col);
            if (isMybatisNamedParamter()) {
	            // A non-Number value for a Postgres numeric column is converted by the database;
	            // appending '' makes the argument text before to_number applies the format mask.
	            if (StringUtil.isNotBlank(numericFormat) && !(colValue instanceof Number)) {
	            	sqlValue.append("to_number(").append("#{p").append(paramterIndex++).append("}").append("||'','" + numericFormat + "')")
	            	.append(",");
			} else {
				sqlValue.append("#{p").append(paramterIndex++);

					// Date columns always get jdbcType=TIMESTAMP. On Oracle every column gets a
					// type (NUMERIC, INTEGER, or the column type in upper case, e.g. "varchar"
					// gives VARCHAR), since MyBatis needs an explicit jdbcType to bind null there.
					if ("date".equalsIgnoreCase(col.getColumnType())) {
						sqlValue.append(",jdbcType=").append(JDBCType.TIMESTAMP);
					} else if ("oracle".equals(dbtype)) {
						sqlValue.append(",jdbcType=");
						if ("number".equalsIgnoreCase(col.getColumnType())) {
							sqlValue.append(JDBCType.NUMERIC);
						} else if ("int".equalsIgnoreCase(col.getColumnType())) {
							sqlValue.append(JDBCType.INTEGER);
						} else {
							sqlValue.append(col.getColumnType().toUpperCase());
						}
					}
					sqlValue.append("}").append(",");
                }
            } else {
            	if (StringUtil.isNotBlank(numericFormat) && !(colValue instanceof Number)) {
	            	sqlValue.append("to_number(?||'','" + numericFormat + "')")
	            	.append(",");
	            } else {
	            	sqlValue.append("?").append(",");
	            }
            }

            param  = Arrays.copyOf(param, param.length + 1);

            // Value choice goes by precedence: key column, then the link column, then numeric,
            // date, the audit columns when empty, and otherwise the value as a string.
            if ("Y".equalsIgnoreCase(col.getIsPk())) {
                // pkValue is the generated or supplied key, or null on the auto-increment path.
                param[param.length - 1] = pkValue;
            } else if (StringUtil.isNotEmpty(boTable.getFkColumn()) && boTable.getFkColumn().equals(col.getName())) {
                param[param.length - 1] = boTable.getParentId();
            } else if ("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {
            	// An empty VERSION_ starts at 1, passed as "1" when a Postgres format mask
            	// applies, since the value then goes through to_number as text.
            	if ("VERSION_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
            		//postgres下version_为NUMERIC时以字符串传入
            		if (StringUtil.isNotBlank(numericFormat)) {
            			param[param.length - 1] = "1";
            		} else {
            			param[param.length - 1] = 1;
            		}
				} else {
					 // Empty numeric values bind null rather than an empty string, which a numeric
					 // column would not accept.
					 param[param.length - 1] = BeanUtils.isNotEmpty(colValue) ? colValue: null;
				}
            } else if ("date".equalsIgnoreCase(col.getColumnType())) {
                // Empty CREATE_TIME_ and UPDATE_TIME_ get the current time; other date values pass
                // through parseDateValue.
                if (("CREATE_TIME_".equalsIgnoreCase(colName)
                    || "UPDATE_TIME_".equalsIgnoreCase(colName)) && BeanUtils.isEmpty(colValue)) {
                    param[param.length - 1] = new Date();
                } else {
                    param[param.length - 1] = parseDateValue(colValue);
                }
            } else if ("IP_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
                param[param.length - 1] = extAttr.get("ip");
            } else if ("TENANT_ID_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
                param[param.length - 1] = extAttr.get("tenantId");
            } else if ("DATA_STATUS_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
                param[param.length - 1] = extAttr.get("dataStatus");
            } else if ("DELETED_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
                param[param.length - 1] = "N";
            } else if ("CREATE_BY_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
                param[param.length - 1] = extAttr.get("userId");
            } else if ("UPDATE_BY_".equalsIgnoreCase(colName) && BeanUtils.isEmpty(colValue)) {
                param[param.length - 1] = null;
            } else {
                // Any other column is sent as its string form, with an empty string rather than
                // null when it has no value.
                param[param.length - 1] = BeanUtils.isNotEmpty(colValue) ? colValue.toString() : "";
            }
        }
        // Cuts the trailing comma from both lists; the columns check above means there is always
        // one to cut.
        if(BeanUtils.isNotEmpty(columns)) {
            sql.setLength(sql.length() - 1);
            sqlValue.setLength(sqlValue.length() - 1);
        }

        sql.append(") ");
        sqlValue.append(") ");
        // Joins the two parts, e.g. "insert into T(ID_,NAME_) values(?,?) ".
        sql.append(sqlValue);

        // Save statements keep a list holding one parameter array, with bizId as mainKey and the
        // master flag set.
        params.add(param);

        sqlMap.setMain(isMain);
        sqlMap.setMainKey(boTable.getBizId());
        sqlMap.setSql(sql.toString());
        sqlMap.setParams(params);
        sqlMap.setDsAlias(boTable.getDsAlias());
        return sqlMap;
    }

    /**
     * 构建单表修改sql
     * @param boTable
     * @param subDataMap
     * @param isMain
     * @param extAttr
     * @return
     */
    private SqlMapVo createUpdateSqlMap(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
        SqlMapVo sqlMap = new SqlMapVo();
        StringBuilder sql = new StringBuilder();
        StringBuilder sqlWhere = new StringBuilder();
        List<Object[]> params = new ArrayList<Object[]>();
        Object[] param = {};

        String tableName = boTable.getName();
        List<Column> columns = boTable.getColumnList();
        List<Column> pkColumns = boTable.getPrimayKey();
        // As with inserts, a table without columns throws.
        if (Collections.isEmpty(columns)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getCode(),
        			StateEnum.ERROR_FORM_BO_OBJECT_FIELDS_LIST.getText()
            );
        }
        sql.append("update ").append(tableName).append(" set ");

        sqlWhere.append(WHERE_CLAUSE);
        int paramterIndex = 0;
        // Key columns are left out of SET and appended to WHERE afterwards, so the parameters are
        // the SET values followed by the key values and the placeholder index runs on across both.
        for (Column col : columns) {
            if ("Y".equalsIgnoreCase(col.getIsPk())){
                continue;
            }
            String colName = col.getName();
            String attrCode = col.getAttrCode();

            Object colValue = subDataMap.get(attrCode);
            if (logger.isDebugEnabled()) {
                logger.debug("table name {},colName {}, attrCode {}, colValue {}.", boTable.getName(), colName, attrCode, colValue);
            }

            String numericFormat = solvePostgresNumeric(boTable, col);
            if (isMybatisNamedParamter()) {
            	   // Postgres numeric columns with a non-Number value are converted by to_number
            	   // using the column's format mask.
            	   if (StringUtil.isNotBlank(numericFormat) && !(colValue instanceof Number)) {
           		 sql.append(colName).append("=to_number(").append("#{p").append(paramterIndex++).append("}")
           		 .append(",'" + numericFormat + "'").append(")").append(",");
   		} else {
   			sql.append(colName).append("=").append("#{p").append(paramterIndex++).append("}")
   			.append(",");
   		}
            } else {
            	if (StringUtil.isNotBlank(numericFormat) && !(colValue instanceof Number)) {
            	sql.append(colName).append("=to_number(?,'" + numericFormat + "'),");
            } else {
            	sql.append(colName).append("=?,");
            }
            }

            param  = Arrays.copyOf(param, param.length + 1);

            if("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) {
                // VERSION_ is always bumped: the master reads the current value from extAttr
                // "version", a child from its row's "version" entry, and an empty value counts as
                // 0; e.g. 3 becomes 4, sent as "4" when a Postgres mask applies.
                if ("VERSION_".equalsIgnoreCase(colName)) {
                    if (isMain) {
                    	if (StringUtil.isNotBlank(numericFormat)) {
                           param[param.length - 1] = parseIntValue(extAttr.get("version")) + 1 + "";
                       } else {
                    	   param[param.length - 1] = parseIntValue(extAttr.get("version")) + 1;
                       }
                    } else {
                    	if (StringUtil.isNotBlank(numericFormat)) {
                    		param[param.length - 1] = parseIntValue(subDataMap.get("version")) + 1 + "";
                        } else {
                        	param[param.length - 1] = parseIntValue(subDataMap.get("version")) + 1;
                        }
                    }
                } else {
                    param[param.length - 1] = BeanUtils.isNotEmpty(colValue) ? colValue : null;
                }
            } else if ("date".equalsIgnoreCase(col.getColumnType())) {
                // UPDATE_TIME_ is always set to the current time, whatever the row carries.
                if ("UPDATE_TIME_".equalsIgnoreCase(colName)) {
                    param[param.length - 1] = new Date();
                } else {
                    param[param.length - 1] = parseDateValue(colValue);
                }
            } else if ("IP_".equalsIgnoreCase(colName)) {
                param[param.length - 1] = extAttr.get("ip");
            } else if ("DATA_STATUS_".equalsIgnoreCase(colName)) {
                param[param.length - 1] = extAttr.get("dataStatus");
            } else if ("UPDATE_BY_".equalsIgnoreCase(colName)) {
                param[param.length - 1] = extAttr.get("userId");
            } else {
                param[param.length - 1] = BeanUtils.isNotEmpty(colValue) ? colValue.toString() : "";
            }
        }

        // Every key column is matched in WHERE; an empty numeric key binds null.
        for (Column col : pkColumns) {
            String colName = col.getName();
            String attrCode = col.getAttrCode();

            Object colValue = subDataMap.get(attrCode);
            if (logger.isDebugEnabled()) {
                logger.debug("table name {},colName {}, attrCode {}, colValue {}.", boTable.getName(), colName, attrCode, colValue);
            }
            if (isMybatisNamedParamter()) {
            	sqlWhere.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append("}");
            } else {
            	sqlWhere.append(" ").append("and").append(" ").append(colName).append("=?");
            }
            param  = Arrays.copyOf(param, param.length + 1);
            if (("int".equalsIgnoreCase(col.getColumnType()) || "number".equalsIgnoreCase(col.getColumnType())) && BeanUtils.isEmpty(colValue)) {
            	param[param.length - 1] = null;
			} else  {
				 param[param.length - 1] = colValue;
			}

        }
        // Cuts the trailing comma of SET before WHERE is attached, e.g. "update T set
        // NAME_=?,VERSION_=? WHERE 1 = 1  and ID_=?".
        if(BeanUtils.isNotEmpty(columns)) {
            sql.setLength(sql.length() - 1);
        }
        sql.append(sqlWhere);
        params.add(param);
        sqlMap.setMain(isMain);
        sqlMap.setMainKey(boTable.getBizId());
        sqlMap.setSql(sql.toString());
        sqlMap.setParams(params);
        sqlMap.setDsAlias(boTable.getDsAlias());
        return sqlMap;
    }

    /**
     * An empty value counts as 0; otherwise the string form goes to StringConverter.toInteger,
     * e.g. "7" gives 7.
     */
    private Integer parseIntValue(Object value){
        if (BeanUtils.isEmpty(value)){
            return 0;
        }

        return StringConverter.toInteger(value.toString());
    }

    /**
     * An empty value gives null and a Date is kept as it is; anything else is parsed from its
     * string form by DateFormatUtil.
     */
    private Object parseDateValue(Object value){
        if (BeanUtils.isEmpty(value)){
            return null;
        }

        if (value instanceof Date){
            return value;
        }

        return  DateFormatUtil.parse(value.toString());
    }

    /**
     * 创建删除sql，配置关系的子表也删除
     */
    private List<SqlMapVo> createDeleteSqlMap(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
        List<SqlMapVo> vos = new ArrayList<SqlMapVo>();
        // 主表删除
        SqlMapVo sqlMap = createDeleteSqlMapSingle(boTable, subDataMap, isMain, extAttr);
        if (BeanUtils.isNotEmpty(sqlMap)) {
            List<BoTablePo> subTableList = boTable.getSubTableList();

            // 处理子表
            if (isMain) {
                this.createSubDelete(vos, subDataMap, isMain, extAttr, subTableList);
            } else {
                this.createSubDelete(boTable, subDataMap, extAttr, vos, subTableList);
            }

            // The row's own delete is added after its children's, so in list order the children
            // run first.
            vos.add(sqlMap);
        }

        return vos;
    }

    /**
     * 创建逻辑删除sql，配置关系的子表也逻辑删除
     */
    private List<SqlMapVo> createDeleteLogicSqlMap(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
        List<SqlMapVo> vos = new ArrayList<SqlMapVo>();
        // 主表删除
        SqlMapVo sqlMap = createDeleteLogicSqlMapSingle(boTable, subDataMap, isMain, extAttr);
        if (BeanUtils.isNotEmpty(sqlMap)) {
            List<BoTablePo> subTableList = boTable.getSubTableList();

            // 处理子表
            if (isMain) {
                this.createSubDeleteLogic(vos, subDataMap, isMain, extAttr, subTableList);
            } else {
                this.createSubDeleteLogic(boTable, subDataMap, extAttr, vos, subTableList);
            }

            vos.add(sqlMap);
        }

        return vos;
    }

    /**
     * Walks nested child data: a one-to-one child is one map, a one-to-many child a list of maps;
     * an empty list is skipped, a missing one-to-one map gives no statement, and any other
     * relation throws.
     */
    private void createSubDelete(List<SqlMapVo> vos, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr, List<BoTablePo> subTableList){
        if(BeanUtils.isEmpty(subTableList)){
            return;
        }

        for(BoTablePo subTable : subTableList){
            if(null == subTable){
                continue;
            }

            if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {	// 子表与主表之间为一对一的关系
                Map<String, Object> subDataMapTmp = (Map<String, Object>)subDataMap.get(subTable.getDefCode());
                // isMain is passed on unchanged, so on this path child statements are also built
                // as master statements.
                createSubDelete(vos, isMain, extAttr, subTable, subDataMapTmp);
            } else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {	// 子表与主表之间为一对多的关系
                List<Object> subDatas = (List<Object>)subDataMap.get(subTable.getDefCode());
                if (BeanUtils.isEmpty(subDatas)) {
                    continue;
                }
                for (Object subData : subDatas) {
                    Map<String, Object> subDataMapTmp = (Map<String, Object>)subData;
                    createSubDelete(vos, isMain, extAttr, subTable, subDataMapTmp);
    			}
            } else {
                throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(),
                        String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),
                        subTable.getRelation()
                );
            }
        }
    }

    /**
     * Logical-delete counterpart of the data-driven walk; since isMain stays true, each child
     * row's logical delete filters by its own primary key.
     */
    private void createSubDeleteLogic(List<SqlMapVo> vos, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr, List<BoTablePo> subTableList){
        if(BeanUtils.isEmpty(subTableList)){
            return;
        }

        for(BoTablePo subTable : subTableList){
            if(null == subTable){
                continue;
            }

            if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {	// 子表与主表之间为一对一的关系
                Map<String, Object> subDataMapTmp = (Map<String, Object>)subDataMap.get(subTable.getDefCode());
                createSubDeleteLogic(vos, isMain, extAttr, subTable, subDataMapTmp);
            } else if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {	// 子表与主表之间为一对多的关系
                List<Object> subDatas = (List<Object>)subDataMap.get(subTable.getDefCode());
                if (BeanUtils.isEmpty(subDatas)) {
                    continue;
                }
                for (Object subData : subDatas) {
                    Map<String, Object> subDataMapTmp = (Map<String, Object>)subData;
                    createSubDeleteLogic(vos, isMain, extAttr, subTable, subDataMapTmp);
    			}
            } else {
                throw new BaseException(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getCode(),
                        String.format(StateEnum.ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED.getText(), subTable.getRelation()),
                        subTable.getRelation()
                );
            }
        }
    }

    /**
     * Depth-first: the row's own children are added before the row's statement, so the deepest
     * rows come first in the list.
     */
    private void createSubDelete(List<SqlMapVo> vos, boolean isMain, Map<String, Object> extAttr, BoTablePo subTable, Map<String, Object> subDataMapTmp) {
        SqlMapVo sqlMapTmp = createDeleteSqlMapSingle(subTable, subDataMapTmp, isMain, extAttr);
        if (BeanUtils.isNotEmpty(sqlMapTmp)) {
        	createSubDelete(vos, subDataMapTmp, isMain, extAttr, subTable.getSubTableList());
            vos.add(sqlMapTmp);
        }
    }

    /**
     * Same depth-first order for logical deletes, with descendants added before the row itself.
     */
    private void createSubDeleteLogic(List<SqlMapVo> vos, boolean isMain, Map<String, Object> extAttr, BoTablePo subTable, Map<String, Object> subDataMapTmp) {
        SqlMapVo sqlMapTmp = createDeleteLogicSqlMapSingle(subTable, subDataMapTmp, isMain, extAttr);
        if (BeanUtils.isNotEmpty(sqlMapTmp)) {
        	createSubDeleteLogic(vos, subDataMapTmp, isMain, extAttr, subTable.getSubTableList());
            vos.add(sqlMapTmp);
        }
    }

    /**
     * 构建子表的删除SQL，配置关系
     * @param boTable
     * @param subDataMap
     * @param extAttr
     * @param vos
     * @param subTableList
     */
    private void createSubDelete(BoTablePo boTable, Map<String, Object> subDataMap, Map<String, Object> extAttr, List<SqlMapVo> vos, List<BoTablePo> subTableList) {
    	// Database-driven walk for a child row: it loads the rows of boTable under the same
    	// parent, then builds deletes for each child table's rows linked to each loaded row.
    	if(BeanUtils.isEmpty(subTableList)){
    		return;
    	}

    	List<Column> pkCols = boTable.getPrimayKey();
    	List<Column> fkCols = boTable.getForeignKey();
    	String pkKey = pkCols.get(0).getAttrCode();
    	String fkKey = fkCols.get(0).getAttrCode();

    	// The parent key is read from the row's first foreign-key attribute and must be present,
    	// since toString is called on it.
    	SqlMapVo selectSql = createSelectSqlMap(boTable,
    			subDataMap.get(fkKey).toString(), false);
    	List<Map<String, Object>> datas = getDatas(boTable, selectSql);

    	for(BoTablePo subTable : subTableList) {

			// One map per child table, overwritten for each loaded row; it holds only the child's
			// foreign-key attribute, set to the loaded row's key.
			Map<String, Object> subDataMapTmp = new HashMap<String, Object>();
			fkKey = subTable.getForeignKey().get(0).getAttrCode();

	    	for(Map<String, Object> data : datas) {
	    		subDataMapTmp.put(fkKey, data.get(pkKey));
	    		// A statement is kept only when the builder returns one, and the recursive call
	    		// adds that child's own descendants ahead of it.
	    		SqlMapVo sqlMapVo = createDeleteSqlMapSingle(subTable, subDataMapTmp, false, extAttr);
	    		if(BeanUtils.isNotEmpty(sqlMapVo)){

	    	        createSubDelete(subTable, subDataMapTmp, extAttr, vos, subTable.getSubTableList());
	    	        vos.add(sqlMapVo);
	    		}
	    	}
    	}
    }

    /**
     * 构建子表的逻辑删除SQL，配置关系
     * @param boTable
     * @param subDataMap
     * @param extAttr
     * @param vos
     * @param subTableList
     */
    private void createSubDeleteLogic(BoTablePo boTable, Map<String, Object> subDataMap, Map<String, Object> extAttr, List<SqlMapVo> vos, List<BoTablePo> subTableList) {
    	if(BeanUtils.isEmpty(subTableList)){
    		return;
    	}

    	List<Column> pkCols = boTable.getPrimayKey();
    	List<Column> fkCols = boTable.getForeignKey();
    	String pkKey = pkCols.get(0).getAttrCode();
    	String fkKey = fkCols.get(0).getAttrCode();

    	// Loads rows of boTable under the same parent; this runs the query now, while the
    	// statements are still being built.
    	SqlMapVo selectSql = createSelectSqlMap(boTable,
    			subDataMap.get(fkKey).toString(), false);
    	List<Map<String, Object>> datas = getDatas(boTable, selectSql);

    	for(BoTablePo subTable : subTableList) {

			Map<String, Object> subDataMapTmp = new HashMap<String, Object>();
			// Each child table matches on its own first foreign-key attribute, set below to each
			// loaded row's key.
			fkKey = subTable.getForeignKey().get(0).getAttrCode();

	    	for(Map<String, Object> data : datas) {
	    		subDataMapTmp.put(fkKey, data.get(pkKey));
	    		// Called with isMain false, so the logical delete filters the child table by its
	    		// foreign key and marks every child row linked to that loaded row.
	    		SqlMapVo sqlMapVo = createDeleteLogicSqlMapSingle(subTable, subDataMapTmp, false, extAttr);
	    		if(BeanUtils.isNotEmpty(sqlMapVo)){
	    			createSubDeleteLogic(subTable, subDataMapTmp, extAttr, vos, subTable.getSubTableList());
	    			vos.add(sqlMapVo);
	    		}
	    	}
    	}
    }

    /**
     * Runs a select with its single parameter array and renames each result row from column names
     * to attribute codes; a column absent from the result maps to null.
     */
    private List<Map<String, Object>> getDatas(BoTablePo boTable, SqlMapVo sqlMap) {
    	List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	    List<BoColumnPo> boColumnList = boTable.getBoColumnList();
	    List<?> queryDatas = mybatisTemplateProvider.query(sqlMap.getSql(), sqlMap.getParam());
	    if(BeanUtils.isNotEmpty(queryDatas)){
	        for(Object obj : queryDatas){
	        	Map<String, Object> map = new HashMap<String, Object>();
	            Map<String, Object> row = (Map<String, Object>) obj;
	            for(BoColumnPo bc : boColumnList){
	                map.put(bc.getAttrCode(), row.get(bc.getName()));
	            }
	            datas.add(map);
	        }
	    }

    	return datas;
    }

    /**
     * 构建单表的删除SQL<br/>
     * @param boTable
     * @param subDataMap
     * @param extAttr
     * @return
     */
    private SqlMapVo createDeleteSqlMapSingle(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
    	// An empty row gives null, and the callers then add nothing for it.
    	if(BeanUtils.isEmpty(subDataMap)){
    		return null;
    	}

    	SqlMapVo sqlMap = new SqlMapVo();
    	StringBuilder sql = new StringBuilder();
    	List<Object[]> params = new ArrayList<Object[]>();
    	Object[] param = {};

    	String tableName = boTable.getName();
    	List<Column> pkColumns = boTable.getPrimayKey();
    	sql.append("delete from ").append(tableName).append(WHERE_CLAUSE);
    	int paramterIndex = 0;
    	// Only key columns with a value become conditions; e.g. ID_ = "a1" gives "delete from T
    	// WHERE 1 = 1  and ID_=?" with params {"a1"}.
    	for (Column col : pkColumns) {
    		String colName = col.getName();
    		String attrCode = col.getAttrCode();

    		Object colValue = subDataMap.get(attrCode);
    		if(logger.isDebugEnabled()) {
    			logger.debug("del sql create = colName:{},colValue:{}", colName, colValue);
    		}

    		if(BeanUtils.isEmpty(colValue)){
    			continue;
    		}
    		if (isMybatisNamedParamter()) {
    			sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append("}");
    		} else {
    			sql.append(" ").append("and").append(" ").append(colName).append("=?");
    		}
    		param  = Arrays.copyOf(param, param.length + 1);
    		param[param.length - 1] = colValue;
    	}
    	// With no key value at all, null is returned instead of a delete that would match every
    	// row through WHERE 1 = 1.
    	if(BeanUtils.isEmpty(param)){
    		return null;
    	}
    	params.add(param);
    	sqlMap.setMain(isMain);
    	sqlMap.setMainKey(boTable.getBizId());
    	sqlMap.setSql(sql.toString());
		sqlMap.setParams(params);
		sqlMap.setDsAlias(boTable.getDsAlias());
    	return sqlMap;
	}

    /**
     * 构建单表的逻辑删除SQL<br/>
     * @param boTable
     * @param subDataMap
     * @param extAttr
     * @return
     */
    private SqlMapVo createDeleteLogicSqlMapSingle(BoTablePo boTable, Map<String, Object> subDataMap, boolean isMain, Map<String, Object> extAttr) {
    	if(BeanUtils.isEmpty(subDataMap)){
    		return null;
    	}
    	// Logical delete marks rows through DELETED_, so a table without that column throws.
    	if(!boTable.hasColumn("DELETED_")){
    		throw new BaseException(StateEnum.ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED.getCode(),
        			StateEnum.ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED.getText()
            );
    	}

    	SqlMapVo sqlMap = new SqlMapVo();
    	StringBuilder sql = new StringBuilder();
    	List<Object[]> params = new ArrayList<Object[]>();
    	Object[] param = {};

    	String tableName = boTable.getName();
    	List<Column> pkColumns = boTable.getPrimayKey();
    	List<Column> fkColumns = boTable.getForeignKey();
    	sql.append("update ").append(tableName).append(" set ");
    	int paramterIndex = 0;
    	// DELETED_ is always set to "Y"; UPDATE_BY_ and UPDATE_TIME_ are added only when the table
    	// has those columns.
    	if (isMybatisNamedParamter()) {
    		sql.append("DELETED_").append("=").append("#{p").append(paramterIndex++).append("}");
    	} else {
    		sql.append("DELETED_").append("=?");
    	}
    	param  = Arrays.copyOf(param, param.length + 1);
    	param[param.length - 1] = "Y";

		if (boTable.hasColumn("UPDATE_BY_")) {
			if (isMybatisNamedParamter()) {
				sql.append(",").append("UPDATE_BY_").append("=").append("#{p").append(paramterIndex++).append("}");
			} else {
				sql.append(",").append("UPDATE_BY_").append("=?");
			}

			param  = Arrays.copyOf(param, param.length + 1);
			param[param.length - 1] = extAttr.get("userId");
		}

		if (boTable.hasColumn("UPDATE_TIME_")) {
			if (isMybatisNamedParamter()) {
				sql.append(",").append("UPDATE_TIME_").append("=").append("#{p").append(paramterIndex++).append("}");
			} else {
				sql.append(",").append("UPDATE_TIME_").append("=?");
			}
			param  = Arrays.copyOf(param, param.length + 1);
			param[param.length - 1] = new Date();
		}

    	sql.append(WHERE_CLAUSE);
    	// A master statement filters by its key columns; a child statement filters by its
    	// foreign-key columns, which marks all child rows under the parent.
    	if(isMain){
	    	for (Column col : pkColumns) {
	    		String colName = col.getName();
	    		String attrCode = col.getAttrCode();

	    		Object colValue = subDataMap.get(attrCode);
	    		if(logger.isDebugEnabled()) {
	    			logger.debug("del logic sql create = colName:{},colValue:{}", colName, colValue);
	    		}

	    		if(BeanUtils.isEmpty(colValue)){
	    			continue;
	    		}
	    		if (isMybatisNamedParamter()) {
	    			sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append("}");
	        	} else {
	        		sql.append(" ").append("and").append(" ").append(colName).append("=?");
	        	}
	    		param  = Arrays.copyOf(param, param.length + 1);
	    		param[param.length - 1] = colValue;
	    	}
    	} else {
	    	for (Column col : fkColumns) {
	    		String colName = col.getName();
	    		String attrCode = col.getAttrCode();

	    		Object colValue = subDataMap.get(attrCode);
	    		if(logger.isDebugEnabled()) {
	    			logger.debug("del logic sql create = colName:{},colValue:{}", colName, colValue);
	    		}

	    		if(BeanUtils.isEmpty(colValue)){
	    			continue;
	    		}
	    		if (isMybatisNamedParamter()) {
		       		sql.append(" ").append("and").append(" ").append(colName).append("=").append("#{p").append(paramterIndex++).append("}");
		        } else {
		        	sql.append(" ").append("and").append(" ").append(colName).append("=?");
		        }
	    		param  = Arrays.copyOf(param, param.length + 1);
	    		param[param.length - 1] = colValue;
	    	}
    	}

    	// The DELETED_ value is always in the array, so this check looks at the whole array, not
    	// at how many filter values were found.
    	if(BeanUtils.isEmpty(param)){
    		return null;
    	}
    	params.add(param);
    	sqlMap.setMain(isMain);
    	sqlMap.setMainKey(boTable.getBizId());
    	sqlMap.setSql(sql.toString());
		sqlMap.setParams(params);
		sqlMap.setDsAlias(boTable.getDsAlias());
    	return sqlMap;
	}


    /**
     * 解决 postgresql 数字类型的数据不能 和字符类型 使用 to_number 出现 不能判断调用哪个类型的方法。
     * 用于新增和修改时组装 sql.
     * @param boTable
     * @param col
     * @return
     */
    private String solvePostgresNumeric(BoTablePo boTable,  Column col) {
    	String numericFormat = "";
    	String dbtype = getDbType(boTable);
    	// Only dbtype "postgres" with a column type equal to exactly "number" (case-sensitive
    	// here) gets a mask; every other case returns an empty string, which turns off to_number
    	// wrapping.
    	if ("postgres".equals(dbtype)){

        	if (col.getColumnType().equals("number")) {
        		StringBuilder length = new StringBuilder();

    			// The mask is integer-length nines, then a dot and decimal-length nines, e.g. 3
    			// and 2 give "999.99" and 4 and 0 give "9999".
    			if (col.getIntLen() != 0) {
    				for (int i = 0; i < col.getIntLen() ; i++) {
    					length.append("9");
					}
    			}
    			if (col.getDecimalLen() != 0) {
    				length.append(".");
    				for (int i = 0; i < col.getDecimalLen() ; i++) {
    					length.append("9");
					}
    			}
    			numericFormat = length.toString();
    		}
    	}
        return numericFormat;
    }

	/**
     * 获取对应的数据库类型
     * @param boTable
     * @return
     */
    private String getDbType(BoTablePo boTable) {
    	String dbtype ;
    	// A table with a data source alias takes that source's database type; otherwise the type
    	// of the current data source is used.
    	if (StringUtils.isNotEmpty(boTable.getDsAlias())) {
    		  dbtype = DbUtil.getDBtypeByAliases(boTable.getDsAlias());
        } else {
        	dbtype = DbUtil.getCurDBtype();
        }
		return dbtype;
	}

}
