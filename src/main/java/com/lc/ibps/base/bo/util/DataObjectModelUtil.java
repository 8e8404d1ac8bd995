/*
 * Registers every distinct data source alias used by a business object definition tree with the
 * dynamic transaction manager. addDynamicDataSourceTransaction asks getDsKeys for the aliases.
 * getDsKeys then relies on addDsAlias and addSubDsAlias, which call each other to walk the main
 * definition and all nested sub-definition lists. They add to one shared HashSet, so repeated
 * aliases collapse. Registration happens only when the feature property is on and more than one
 * distinct alias is found.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.transaction.DynamicDataSourceTransactionManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

public class DataObjectModelUtil {

    /**
     * 存在多数据源的情况下添加多数据源事务
     *
     * @param dataObject
     */
    public static void addDynamicDataSourceTransaction(DataObjectModel dataObject) {
        // The property defaults to false, so leaving it unset skips all registration.
        boolean isDataSourcesDynamicTransactionEnabled = AppUtil.getProperty("com.lc.db.datasources.dynamic.transaction.enabled", Boolean.class, false);
        if (isDataSourcesDynamicTransactionEnabled) {
            Set<String> dsKeys = getDsKeys(dataObject);
            // A single alias registers nothing. For example, a main table on "a" with two sub
            // tables also on "a" yields {a} and returns. A blank main alias plus a sub on "b"
            // yields {default, b}, and both are registered.
            if (BeanUtils.isEmpty(dsKeys) || dsKeys.size() <= 1) return;
            /**多数据源事务启用情况下，添加数据源到列表中**/
            for (String key : dsKeys) {
                DataSource dataSource = DataSourceUtil.getDataSourceByAlias(key);
                DynamicDataSourceTransactionManager.addDataSource(key, dataSource);
            }
        }
    }

    /**
     * 获取数据对象中所有二方库存在的数据源别名
     *
     * @param dataObject
     * @return
     */
    private static Set<String> getDsKeys(DataObjectModel dataObject) {
        Set<String> keys = new HashSet<>();
        // A null model or definition gives an empty set, which the caller treats as nothing to
        // register.
        if (BeanUtils.isEmpty(dataObject) || BeanUtils.isEmpty(dataObject.getBoDef())) {
            return keys;
        }
        BoDefPo boDefPo = dataObject.getBoDef();
        /**添加主对象数据源之别名**/
        addDsAlias(keys, boDefPo);
        return keys;
    }

    /**
     * 添加数据源别名，如果存在子表递归获取子表数据源别名
     *
     * @param keys
     * @param boDefPo
     */
    private static void addDsAlias(Set<String> keys, BoDefPo boDefPo) {
        String dsAlias = boDefPo.getDsAlias();
        // A blank alias counts as the default data source, so it still appears in the set.
        if (StringUtil.isBlank(dsAlias)) {
            dsAlias = DataSourceUtil.getDefaultDsAlias();
        }
        keys.add(dsAlias);
        List<BoDefPo> boDefPos = boDefPo.getSubDefList();
        addSubDsAlias(keys, boDefPos);
    }

    /**
     * 递归获取子表数据源别名
     *
     * @param keys
     * @param boDefPos
     */
    private static void addSubDsAlias(Set<String> keys, List<BoDefPo> boDefPos) {
        if (BeanUtils.isEmpty(boDefPos)) return;
        for (BoDefPo boDefPo : boDefPos) {
            addDsAlias(keys, boDefPo);
        }
    }
}
