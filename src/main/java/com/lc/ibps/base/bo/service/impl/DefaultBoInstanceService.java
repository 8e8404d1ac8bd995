/*
 * Checks arguments and routes business-object (Bo) data work to one of two backends: building,
 * merging and loading data objects, saving them, generating and running their SQL, and physical or
 * logical deletion. Building, merging and loading go straight to boInstanceRepository. Most write
 * and SQL methods use the same routing test. If tenancy is enabled, the current tenant id is not
 * the literal "-999", the property db.tenant.datasource.jdbctemplate is true, and
 * TenantDatasourceUtil.isAuth accepts the data source alias, the call goes to
 * boInstanceJdbcTemplate. That happens between setting the tenant-datasource flag with the alias
 * and clearing both in a finally block. Otherwise the call goes to boInstance. Saving can first
 * compare the page version with the stored version and run DataObjectValidator.
 */
package com.lc.ibps.base.bo.service.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.domain.BoInstanceJdbcTemplate;
import com.lc.ibps.base.bo.exception.DataObjectException;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.util.DataObjectModelUtil;
import com.lc.ibps.base.bo.util.FormValidateUtil;
import com.lc.ibps.base.bo.validator.DataObjectErrors;
import com.lc.ibps.base.bo.validator.DataObjectValidator;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.saas.utils.TenantDatasourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.validation.Errors;

/**
 * Bo实例服务类（默认）
 */
@Service
public class DefaultBoInstanceService {
    /**
     * Used only to dump the raw data payload at debug level in the data-taking createDataObject
     * overloads and in mergerDataObject.
     */
    private static final Logger logger = LoggerFactory.getLogger(DefaultBoInstanceService.class);
    /**
     * 国际化
     */
    private MessageSourceAccessor messages;

    /**
     * Bo数据对象仓储接口
     */
    @Resource
    @Lazy
    private BoInstanceRepository boInstanceRepository;

    /**
     * Only the removal methods use this, and only on the tenant branch. They receive a definition
     * key and version rather than a model, so they look up the BoDefPo here to learn its data
     * source alias.
     */
    @Resource
    @Lazy
    private BoDefRepository boDefRepository;

    /**
     * Bo实例处理类
     */
    @Resource
    @Lazy
    private BoInstance boInstance;

    /**
     * Bo接口实现类
     */
    @Resource
    @Lazy
    private BoInstanceJdbcTemplate boInstanceJdbcTemplate;

    /**
     * 校验Bo数据的类
     */
    @Resource
    @Lazy
    private DataObjectValidator dataObjectValidator;

    /**
     * Spring calls this setter at injection time. The accessor wraps the MessageSource so
     * DataObjectErrors can resolve message texts. Both validation paths pass messages into
     * DataObjectErrors, so they rely on this having run first.
     */
    @Autowired
    public void setMessages(MessageSource messageSource) {
        // A new accessor is built on each call, replacing any earlier one.
        messages = new MessageSourceAccessor(messageSource);
    }


    /**
     * 是否启用更新日志。
     *
     * @return
     */
    public boolean isUpdateLogOpenning() {
        // Always answered by boInstance; the tenant JDBC backend is never consulted for this flag.
        return boInstance.isUpdateLogOpenning();
    }

    /**
     * 是否启用更新子表格日志。
     *
     * @return
     */
    public boolean isUpdateSubLogOpenning() {
        // Pure pass-through to boInstance, like the update-log flag above.
        return boInstance.isUpdateSubLogOpenning();
    }

    /**
     * 获取数据记录类名称。
     *
     * @return
     */
    public String getDataLoggerClassName() {
        // Returns whatever class name boInstance reports; no check is made here on its value.
        return boInstance.getDataLoggerClassName();
    }

    /**
     * 根据Bo表单定义编码、构建数据对象。
     *
     * @param code Bo定义编码。
     * @return 数据对象。
     */
    public DataObjectModel createDataObject(String code) {
        // Validation comes before any repository access. An empty code fails fast with the
        // ERROR_FORM_BO_CODE_NULL code and text instead of reaching the lookup.
        if (BeanUtils.isEmpty(code)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_CODE_NULL.getText());
        }
        // Lookup by code alone; the repository decides which definition version it uses.
        return boInstanceRepository.getDataObjectModelByCode(code);
    }

    /**
     * 根据Bo表单定义编码、版本号，构建数据对象。
     *
     * @param code    Bo定义编码。
     * @param version 版本号。
     * @return 数据对象。
     */
    public DataObjectModel createDataObject(String code, Integer version) {
        // Checks run in order, code first and then version, so a call missing both reports only
        // the code error.
        if (BeanUtils.isEmpty(code)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_CODE_NULL.getText());
        }
        // A null version is rejected here rather than left for the repository to interpret.
        if (BeanUtils.isEmpty(version)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_VERSION_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_VERSION_NULL.getText());
        }
        // Unlike the code-only overload, the exact definition version is passed through to the
        // repository.
        return boInstanceRepository.getDataObjectModelByCode(code, version);
    }

    /**
     * 根据Bo表单定义编码、数据数组，构建数据对象。
     *
     * @param code Bo定义编码。
     * @param data 数据
     * @return 数据对象。
     */
    public DataObjectModel createDataObject(String code, Object data) {
        if (BeanUtils.isEmpty(code)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_CODE_NULL.getText());
        }
        // Whatever BeanUtils.isEmpty treats as empty for this object is rejected with
        // ERROR_FORM_BO_DATA_NULL before the model is built.
        if (BeanUtils.isEmpty(data)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_NULL.getText());
        }
        // The guard skips the logging call entirely unless debug is on; when it is on, the whole
        // payload is written to the log.
        if (logger.isDebugEnabled()) {
            logger.debug("data is #### {} ####", data);
        }
        // The repository both resolves the definition by code and fills the model with the given
        // data.
        return boInstanceRepository.getDataObjectModelByCode(code, data);
    }

    /**
     * 根据Bo表单定义编码、版本号、数据构建数据对象。
     *
     * @param code    Bo定义编码。
     * @param version 版本号。
     * @param data    数据
     * @return 数据对象。
     */
    public DataObjectModel createDataObject(String code, Integer version, Object data) {
        // Three checks in fixed order: code, then version, then data. The first failing one
        // decides which StateEnum error is thrown.
        if (BeanUtils.isEmpty(code)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_CODE_NULL.getText());
        }
        if (BeanUtils.isEmpty(version)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_VERSION_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_VERSION_NULL.getText());
        }
        if (BeanUtils.isEmpty(data)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_NULL.getText());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("data is #### {} ####", data);
        }
        // Same as the code-and-data overload, but pinned to the given definition version.
        return boInstanceRepository.getDataObjectModelByCode(
            code,
            version,
            data);
    }

    /**
     * 保存单个数据对象。
     *
     * <pre>
     * 	保存数据处理分两种情况：
     * 		（1）对于关系数据库，生成Sql，保存到关系数据库中，同时保存到备份表中。
     * 		（2）对于文档数据库，同时保存到文档数据库，及备份表中。
     * 		
     * 	根据业务主数据，来判断是新增还是更新的方式。
     * 		（1）如果是更新方式下，则修改数据库里相应Bo实体。
     * 		（2）如果是保存方式下，则保存Bo数据。
     * </pre>
     *
     * @param saveMode   保存类型。
     * @param dataObject 数据对象。
     * @return 保存的结果。
     */
    public BoResultVo save(String saveMode, DataObjectModel dataObject) {
        // Passes isValidation as false, so neither the version conflict check nor form validation
        // runs on this path; only routing and saving happen.
        return this.save(saveMode, dataObject, false);
    }

    /**
     * 保存单个数据对象。
     *
     * <pre>
     * 	保存数据处理分两种情况：
     * 		（1）对于关系数据库，生成Sql，保存到关系数据库中，同时保存到备份表中。
     * 		（2）对于文档数据库，同时保存到文档数据库，及备份表中。
     * 		
     * 	根据业务主数据，来判断是新增还是更新的方式。
     * 		（1）如果是更新方式下，则修改数据库里相应Bo实体。
     * 		（2）如果是保存方式下，则保存Bo数据。
     * </pre>
     *
     * @param saveMode     保存类型。
     * @param dataObject   数据对象。
     * @param isValidation 是否校验。
     * @return 保存的结果。
     */
    public BoResultVo save(String saveMode, DataObjectModel dataObject, boolean isValidation) {
        // Both argument checks run whether or not validation is requested.
        if (BeanUtils.isEmpty(saveMode)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getText());
        }
        // A null or empty data object is rejected here, before anything reads its id, options or
        // Bo definition.
        if (BeanUtils.isEmpty(dataObject)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_OBJECT_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_OBJECT_NULL.getText());
        }

        // Everything inside this block runs only when the caller asks for validation. The conflict
        // check runs first, so a stale page is reported before any field errors.
        if (isValidation) {
            // 主表单版本检测
            if (StringUtil.isNotBlank(dataObject.getId())) {// 非新增
                // The conflict check runs only for records that already have an id and whose form
                // options enable conflict detection. A new record has no stored version to compare
                // against.
                if (FormValidateUtil.isOpenConflict(dataObject.getFormOptions())) {
                    int version = dataObject.getVersion();
                    int pageVersion = dataObject.getPageVersion();

                    // A page version of 0 turns the comparison off. Example: pageVersion 3 against
                    // stored version 4 throws ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED.
                    // pageVersion 4 against 4, or pageVersion 0 against any version, passes.
                    if (pageVersion != 0 && BeanUtils.isNotEmpty(version)) {
                        if (pageVersion != version) {// 版本不一致
                            throw new BaseException(StateEnum.ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED.getCode(),
                                StateEnum.ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED.getText());
                        }
                    }
                }
            }

            // 控制校验(FormValidate)
            if (FormValidateUtil.isOpenFormValidate(dataObject)) {
                // Errors go into a DataObjectErrors bound to the message accessor. The validator
                // fills it, and any error at all aborts the save with a DataObjectException
                // carrying the errors' string form.
                Errors errors = new DataObjectErrors(messages);
                //执行校验
                dataObjectValidator.validate(dataObject, errors);
                if (errors.hasErrors()) {
                    //抛出异常
                    throw new DataObjectException(errors.toString());
                }
            }
        }

        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Tenant routing starts here. The non-tenant branch never reads the Bo definition's alias
        // or the jdbctemplate property.
        if (isTenant) {
            // On this branch the data object must carry a Bo definition, because its data source
            // alias is read without a null check.
            String alias = dataObject.getBoDef().getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            // The property is read on every call and defaults to false when unset. Without it,
            // tenant requests still go to boInstance even if the alias passes isAuth.
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            // All three conditions must hold for the JDBC template backend. Any one being false
            // falls to the boInstance branch below.
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    // 处理分布式事务注解
                    DataObjectModelUtil.addDynamicDataSourceTransaction(dataObject);
                    // The result is returned from inside try, and the finally block still runs
                    // before the caller receives it.
                    return boInstanceJdbcTemplate.saveDataObjectModel(saveMode, dataObject);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // 处理分布式事务注解
                DataObjectModelUtil.addDynamicDataSourceTransaction(dataObject);
                // Tenant request whose alias fails isAuth, or with the jdbctemplate property off,
                // goes through the regular backend.
                return boInstance.saveDataObjectModel(saveMode, dataObject);
            }
        } else {
            // 处理分布式事务注解
            DataObjectModelUtil.addDynamicDataSourceTransaction(dataObject);
            // Tenancy off, or current tenant id "-999", always uses boInstance.
            return boInstance.saveDataObjectModel(saveMode, dataObject);
        }
    }

    // ----------------------------------------------------------------
    // public
    // ----------------------------------------------------------------

    /**
     * 1.保存前使用，生成数据对象需i需要执行的SQL。
     * <pre>
     * <p>
     * NOTE: 需要改为SQL</p>
     * </pre>
     *
     * @param saveMode   保存类型。
     * @param dataObject 数据对象。
     * @return 保存的结果：（1）第一个值表示：根据数据实体生成的SQL；（2）第二个值：一对多生成的SQL，key为子表编码，若无子表，则为空。
     */
    public Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> createSaveBoData2TableSql(String saveMode,
                                                                                                     DataObjectModel dataObject) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // This only generates SQL: there is no version check, no form validation and no
        // transaction marking. The same routing test as save picks the backend that builds the
        // statements.
        if (isTenant) {
            String alias = dataObject.getBoDef().getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            // Same three-way condition as in save; failing any part selects boInstance.
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // The alias is set before SQL generation, so the JDBC backend builds
                    // statements for the alias's data source.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);

                    // The returned pair comes straight from the JDBC backend; the finally block
                    // clears tenant state before the caller sees it.
                    return boInstanceJdbcTemplate.createSaveBoData2TableSql(saveMode, dataObject);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                return boInstance.createSaveBoData2TableSql(saveMode, dataObject);
            }
        } else {
            // Non-tenant path.
            return boInstance.createSaveBoData2TableSql(saveMode, dataObject);
        }
    }

    /**
     * 2.保存前使用，生成数据对象需i需要执行的SQL。
     * <pre>
     * <p>
     * NOTE: 需要改为SQL</p>
     * </pre>
     *
     * @param dataObject 数据对象。
     * @return 保存的结果：（1）第一个值表示：根据数据实体生成的SQL；（2）第二个值：一对多生成的SQL，key为子表编码，若无子表，则为空。
     */
    public Pair<SqlMapVo, Map<String, List<Object[]>>> createSaveBoData2TableSql(List<String> list,
                                                                                 DataObjectModel dataObject) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Each backend is handed a new empty ArrayList as its first argument. The returned pair
        // holds the SqlMapVo and the per-child-table SQL map.
        if (isTenant) {
            String alias = dataObject.getBoDef().getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    // JDBC template backend with the alias set, receiving a fresh empty list.
                    return boInstanceJdbcTemplate.createSaveBoData2TableSql(new ArrayList<>(), dataObject);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend, also given a fresh empty list.
                return boInstance.createSaveBoData2TableSql(new ArrayList<>(), dataObject);
            }
        } else {
            // Non-tenant path, also given a fresh empty list.
            return boInstance.createSaveBoData2TableSql(new ArrayList<>(), dataObject);
        }
    }

    /**
     * 保存前使用，自动执行表单中所有相关的SQL
     *
     * @param model   数据对象
     * @param subsSql 数据对象的SQL，包括主表及子表的SQL。
     *                <li>如果sql数组有值，则为sql修改方式</li>
     */
    public void saveBoData2Table(DataObjectModel model, List<String> notUseSql, Map<String, List<Object[]>> subsSql) {
        // 版本控制检测
        if (StringUtil.isNotBlank(model.getId())) {// 非新增
            // Unlike save, this has no isValidation switch: the conflict check always runs for
            // existing records with conflict detection on. pageVersion 0 skips it; any other
            // mismatch, for example 5 against 6, throws.
            if (FormValidateUtil.isOpenConflict(model.getFormOptions())) {
                int version = model.getVersion();
                int pageVersion = model.getPageVersion();

                if (pageVersion != 0 && BeanUtils.isNotEmpty(version)) {
                    if (pageVersion != version) {// 版本不一致
                        throw new BaseException(StateEnum.ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED.getCode(),
                            StateEnum.ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED.getText());
                    }
                }
            }
        }

        // 控制校验(FormValidate)
        if (FormValidateUtil.isOpenFormValidate(model)) {
            // Form validation also always runs when the model's settings enable it; any error
            // stops execution before any SQL is run.
            Errors errors = new DataObjectErrors(messages);
            //执行验证
            dataObjectValidator.validate(model, errors);
            if (errors.hasErrors()) {
                //抛出异常
                throw new DataObjectException(errors.toString());
            }
        }

        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Checks are done before routing, so a rejected model never sets tenant state.
        if (isTenant) {
            // The model must carry a Bo definition on this branch, because its alias is read
            // directly.
            String alias = model.getBoDef().getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // Flag and alias set before the transaction marking and execution, and cleared
                    // in finally.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    // 处理分布式事务注解
                    DataObjectModelUtil.addDynamicDataSourceTransaction(model);
                    // The notUseSql and subsSql arguments are passed through unchanged to the
                    // chosen backend.
                    boInstanceJdbcTemplate.saveBoData2Table(model, notUseSql, subsSql);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // 处理分布式事务注解
                DataObjectModelUtil.addDynamicDataSourceTransaction(model);
                // Tenant request not eligible for the JDBC backend.
                boInstance.saveBoData2Table(model, notUseSql, subsSql);
            }
        } else {
            // 处理分布式事务注解
            DataObjectModelUtil.addDynamicDataSourceTransaction(model);
            // Non-tenant path, after the same transaction marking.
            boInstance.saveBoData2Table(model, notUseSql, subsSql);
        }
    }

    /**
     * 保存前使用，自动执行表单中所有相关的SQL
     * <p><b>已弃用。</b></p>
     *
     * @param sqlsDeleteAndInsert 数据对象的SQL，包括主表及子表的传过来的SQL，先删除，再插入，一些sql数组有值，则为sql修改方式。
     * @param sqlsUpdate          数据对象的SQL，包括主表及子表生成的SQL，进行判断是否存在后更新的sql。
     */
    @Deprecated
    protected void saveBoData2Table(String alias, List<String> sqlsDeleteAndInsert, Map<String, List<Object[]>> sqlsUpdate) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // This overload receives the alias directly because it has no model to read it from. It
        // applies no transaction marking and no validation.
        if (isTenant) {
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // The alias given by the caller is the one the JDBC backend uses.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);

                    // Both SQL collections go to the backend as received.
                    boInstanceJdbcTemplate.saveBoData2Table(sqlsDeleteAndInsert, sqlsUpdate);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                boInstance.saveBoData2Table(sqlsDeleteAndInsert, sqlsUpdate);
            }
        } else {
            // Non-tenant path.
            boInstance.saveBoData2Table(sqlsDeleteAndInsert, sqlsUpdate);
        }
    }

    /**
     * 自定义SQL执行。
     *
     * @param action     动作
     * @param dataObject 数据对象。
     * @param subSql     子表的SQL
     * @param data       数据。
     */
    public void execute(String action, DataObjectModel dataObject, Map<String, List<Object[]>> subSql,
                        Map<String, Object> data) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Same routing as save. The action, child-table SQL and data map pass through unchanged;
        // no version check or validation runs here.
        if (isTenant) {
            // The data object's Bo definition must be present on the tenant branch, because it
            // supplies the alias.
            String alias = dataObject.getBoDef().getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // Alias set before the transaction marking, so both happen in the tenant
                    // datasource context.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);

                    // 处理分布式事务注解
                    DataObjectModelUtil.addDynamicDataSourceTransaction(dataObject);
                    // JDBC backend runs the action while the flag and alias are in effect.
                    boInstanceJdbcTemplate.execute(action, dataObject, subSql, data);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // 处理分布式事务注解
                DataObjectModelUtil.addDynamicDataSourceTransaction(dataObject);
                // Tenant request not eligible for the JDBC backend.
                boInstance.execute(action, dataObject, subSql, data);
            }
        } else {
            // 处理分布式事务注解
            DataObjectModelUtil.addDynamicDataSourceTransaction(dataObject);
            // Non-tenant path.
            boInstance.execute(action, dataObject, subSql, data);
        }
    }

    /**
     * 执行 sql
     *
     * @param sql
     */
    @Deprecated
    protected void execute(String alias, Map<String, List<Object[]>> sql) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Caller-supplied alias; the backend receives only the SQL map, with no data object and no
        // transaction marking.
        if (isTenant) {
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);

                    // Runs under the alias set just above.
                    boInstanceJdbcTemplate.execute(sql);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                boInstance.execute(sql);
            }
        } else {
            // Non-tenant path.
            boInstance.execute(sql);
        }
    }

    /**
     * 批量执行多个数据对象的SQL，数据源取第一个数据对象的。
     *
     * @param updatorDataObjects 数据对象列表。
     * @param subUpdateSql       子表的SQL
     */
    public void executeUpload(List<DataObjectModel> updatorDataObjects, Map<String, List<Object[]>> subUpdateSql) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Only the first data object's alias decides the route, and only it gets transaction
        // marking; every object in the list goes to the same data source. An empty list makes
        // get(0) throw on every branch.
        if (isTenant) {
            String alias = updatorDataObjects.get(0).getBoDef().getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // One alias applies to the whole batch.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);

                    // 处理分布式事务注解
                    DataObjectModelUtil.addDynamicDataSourceTransaction(updatorDataObjects.get(0));
                    // The full list and the child-table SQL are handed over in one call.
                    boInstanceJdbcTemplate.executeUpload(updatorDataObjects, subUpdateSql);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // 处理分布式事务注解
                DataObjectModelUtil.addDynamicDataSourceTransaction(updatorDataObjects.get(0));
                // Tenant request not eligible for the JDBC backend.
                boInstance.executeUpload(updatorDataObjects, subUpdateSql);
            }
        } else {
            // 处理分布式事务注解
            DataObjectModelUtil.addDynamicDataSourceTransaction(updatorDataObjects.get(0));
            // Non-tenant path; still reads the first element.
            boInstance.executeUpload(updatorDataObjects, subUpdateSql);
        }
    }

    /**
     * 保存多个数据对象。
     * <pre>
     * 	保存数据处理分两种情况：
     * 		（1）对于关系数据库，生成Sql，保存到关系数据库中，同时保存到备份表中。
     * 		（2）对于文档数据库，同时保存到文档数据库，及备份表中。
     * 		
     * 	根据业务主数据，来判断是新增还是更新的方式。
     * 		（1）如果是更新方式下，则修改数据库里相应Bo实体。
     * 		（2）如果是保存方式下，则保存Bo数据。
     * </pre>
     *
     * @param saveMode     保存类型。
     * @param dataObjectes 数据对象数组。
     */
    public void save(String saveMode, DataObjectModel... dataObjectes) {
        // The varargs form checks the mode once and rejects a null or empty array before looping.
        if (BeanUtils.isEmpty(saveMode)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getText());
        }
        if (BeanUtils.isEmpty(dataObjectes)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_OBJECT_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_OBJECT_NULL.getText());
        }
        // Objects are saved one at a time in array order.
        for (DataObjectModel dataObject : dataObjectes) {
            // Each element goes through the two-argument save, so validation is off and each
            // element is routed on its own alias. An exception from one element ends the loop, and
            // later elements are not processed.
            save(saveMode, dataObject);
        }
    }

    /**
     * 合并Bo数据对象。
     *
     * @param dataObject 数据对象。
     * @param data       数据数组。
     */
    public void mergerDataObject(DataObjectModel dataObject, Object data) {
        // The model is checked before the data, so a call missing both reports the data-object
        // error.
        if (BeanUtils.isEmpty(dataObject)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_OBJECT_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_OBJECT_NULL.getText());
        }
        if (BeanUtils.isEmpty(data)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_NULL.getText());
        }
        // Same debug dump as in createDataObject, skipped entirely when debug is off.
        if (logger.isDebugEnabled()) {
            logger.debug("data is #### {} ####", data);
        }
        // The repository merges the data into the given model and returns nothing.
        boInstanceRepository.mergeDataObjectModel(dataObject, data);
    }

    /**
     * 根据业务主键及Bo表单定义编码，获取数据对象。
     *
     * @param saveMode 保存类型
     * @param bizPk    主键值。
     * @param boDefKey Bo定义KEY。
     * @return 数据对象。
     */
    public DataObjectModel getDataObject(String saveMode, String bizPk, String boDefKey) {
        // Loading needs all three arguments; they are checked in order, mode then key value then
        // definition key.
        if (BeanUtils.isEmpty(saveMode)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getText());
        }
        if (BeanUtils.isEmpty(bizPk)) {
            // An empty business key value is reported with ERROR_FORM_BO_ID.
            throw new BaseException(StateEnum.ERROR_FORM_BO_ID.getCode(),
                StateEnum.ERROR_FORM_BO_ID.getText());
        }
        if (BeanUtils.isEmpty(boDefKey)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_CODE_NULL.getText());
        }
        // No tenant routing here; the repository alone resolves the stored object.
        return boInstanceRepository.getDataObjectModel(saveMode, bizPk, boDefKey);
    }

    /**
     * 根据业务主键、Bo表单定义编码、Bo定义版本，获取数据对象。
     *
     * @param saveMode 保存类型
     * @param bizPk    主键值。
     * @param boDefKey Bo定义KEY。
     * @param version  Bo定义版本。
     * @return 数据对象。
     */
    public DataObjectModel getDataObject(String saveMode, String bizPk, String boDefKey, Integer version) {
        // Four checks in order; the version check runs last, so it only matters once the other
        // three arguments are present.
        if (BeanUtils.isEmpty(saveMode)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_DATA_MODE_NULL.getText());
        }
        if (BeanUtils.isEmpty(bizPk)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_ID.getCode(),
                StateEnum.ERROR_FORM_BO_ID.getText());
        }
        if (BeanUtils.isEmpty(boDefKey)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_CODE_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_CODE_NULL.getText());
        }
        if (BeanUtils.isEmpty(version)) {
            throw new BaseException(StateEnum.ERROR_FORM_BO_VERSION_NULL.getCode(),
                StateEnum.ERROR_FORM_BO_VERSION_NULL.getText());
        }
        // Loads against the exact definition version given.
        return boInstanceRepository.getDataObjectModel(saveMode, bizPk, boDefKey, version);
    }

    /**
     * 删除对象模型中的数据。
     *
     * @param saveMode 保存模式
     * @param boDefKey 业务定义编码
     * @param version  版本。
     * @param bizPks   业务主键
     */
    public void removeDataObject(String saveMode, String boDefKey, Integer version, String[] bizPks) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Removal receives no model, so the tenant branch looks up the definition by key and
        // version to get its alias. The non-tenant branch never does this lookup.
        if (isTenant) {
            // A definition must exist for this key and version, because its alias is read without
            // a null check.
            BoDefPo boDefPo = boDefRepository.getByCode(boDefKey, version);
            String alias = boDefPo.getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // Alias set before the delete and cleared in finally.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    // The mode, key, version and business keys pass through unchanged.
                    boInstanceJdbcTemplate.removeDataObject(saveMode, boDefKey, version, bizPks);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                boInstance.removeDataObject(saveMode, boDefKey, version, bizPks);
            }
        } else {
            // Non-tenant path.
            boInstance.removeDataObject(saveMode, boDefKey, version, bizPks);
        }
    }

    /**
     * 生成删除sql。
     *
     * @param saveMode 保存类型
     * @param boDefKey 业务定义编码。
     * @param version  版本。
     * @param bizPks   业务主键
     * @return sql
     */
    public Map<String, List<Object[]>> createRemoveDataObjectSql(String saveMode, String boDefKey, Integer version,
                                                                 String[] bizPks) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Same lookup and routing as removeDataObject, but the SQL is only generated and returned,
        // keyed by table code, not executed.
        if (isTenant) {
            // Requires an existing definition for this key and version.
            BoDefPo boDefPo = boDefRepository.getByCode(boDefKey, version);
            String alias = boDefPo.getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    // The returned map comes from the JDBC backend while the alias is set.
                    return boInstanceJdbcTemplate.createRemoveDataObjectSql(saveMode, boDefKey, version, bizPks);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                return boInstance.createRemoveDataObjectSql(saveMode, boDefKey, version, bizPks);
            }
        } else {
            // Non-tenant path.
            return boInstance.createRemoveDataObjectSql(saveMode, boDefKey, version, bizPks);
        }
    }

    /**
     * 逻辑删除对象模型中的数据。
     *
     * @param saveMode 保存类型。
     * @param boDefKey 业务定义编码。
     * @param version  版本。
     * @param bizPks   业务主键
     */
    public void removeDataObjectByLogic(String saveMode, String boDefKey, Integer version, String[] bizPks,
                                        boolean isOpenEsSyncOnline) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // The logical delete follows the same definition lookup and routing. isOpenEsSyncOnline is
        // passed unchanged to whichever backend is chosen.
        if (isTenant) {
            // Requires an existing definition for this key and version.
            BoDefPo boDefPo = boDefRepository.getByCode(boDefKey, version);
            String alias = boDefPo.getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    // Alias set before the logical delete and cleared in finally.
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    boInstanceJdbcTemplate.removeDataObjectByLogic(saveMode, boDefKey, version, bizPks,
                        isOpenEsSyncOnline);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                boInstance.removeDataObjectByLogic(saveMode, boDefKey, version, bizPks, isOpenEsSyncOnline);
            }
        } else {
            // Non-tenant path.
            boInstance.removeDataObjectByLogic(saveMode, boDefKey, version, bizPks, isOpenEsSyncOnline);
        }
    }

    /**
     * 生成逻辑删除sql。
     *
     * @param saveMode 保存类型
     * @param boDefKey 业务定义编码。
     * @param version  版本。
     * @param bizPks   业务主键
     * @return sql
     */
    public Map<String, List<Object[]>> createRemoveDataObjectByLogicSql(String saveMode, String boDefKey,
                                                                        Integer version, String[] bizPks, boolean isOpenEsSyncOnline) {
        // 租户判断
        boolean isTenant = TenantUtil.isTenantEnabled() && !"-999".equals(TenantContext.getCurrentTenantId());
        // Generates, without running, the logical-delete SQL map through the same routing. The
        // sync flag is forwarded as given.
        if (isTenant) {
            // Requires an existing definition for this key and version.
            BoDefPo boDefPo = boDefRepository.getByCode(boDefKey, version);
            String alias = boDefPo.getDsAlias();
            boolean isAuth = TenantDatasourceUtil.isAuth(alias);
            boolean isJdbctemplate = AppUtil.getProperty("db.tenant.datasource.jdbctemplate", Boolean.class, false);
            if (isTenant && isJdbctemplate && isAuth) {// 多租户 && jdbctemplate true && 独立数据源
                try {
                    // 开始多租户 - 独立数据源
                    TenantContext.setTenantDatasource(true);
                    boInstanceJdbcTemplate.setDsAliasLocal(alias);
                    // Returned while tenant state is still set; the finally block clears it
                    // afterwards.
                    return boInstanceJdbcTemplate.createRemoveDataObjectByLogicSql(saveMode, boDefKey, version,
                        bizPks, isOpenEsSyncOnline);
                } catch (Exception e) {
                    throw e;
                } finally {// 防止内存溢出
                    // 结束多租户 - 独立数据源
                    TenantContext.clearTenantDatasource();
                    boInstanceJdbcTemplate.removeDsAliasLocal();
                }
            } else {
                // Tenant request not eligible for the JDBC backend.
                return boInstance.createRemoveDataObjectByLogicSql(saveMode, boDefKey, version, bizPks,
                    isOpenEsSyncOnline);
            }
        } else {
            // Non-tenant path.
            return boInstance.createRemoveDataObjectByLogicSql(saveMode, boDefKey, version, bizPks, isOpenEsSyncOnline);
        }
    }

}
