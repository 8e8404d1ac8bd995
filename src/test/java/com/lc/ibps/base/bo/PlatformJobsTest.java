/*
 * Tests the business-object module's platform features against a live database: warming and
 * refreshing the metadata cache, SPI exception analysis, tenant and alias-named data sources, and
 * transactions that span two data sources. Tests change system properties only through prop, which
 * records each prior value so that restore can put it back or clear it after every test, and
 * restore also clears the tenant id. The data-source tests derive a second database from jdbc.url
 * and copy the empty business tables into it. They then count rows in both databases, qualifying
 * table names with the second database's name.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.annotation.Resource;
import javax.sql.DataSource;

import net.oschina.j2cache.CacheChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.adapter.BoModelAdapterFactory;
import com.lc.ibps.base.bo.bootstrap.BusinessObjectCacheLoadingInitialzation;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.exception.spi.SpiExceptionBoBaseException;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.bo.util.DataObjectModelUtil;
import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.saas.context.TenantContext;

/** Platform jobs P1-P5: cache, exception analysis, tenant and named data sources, multi-source transactions. */
class PlatformJobsTest extends BoTestSupport {

	/**
	 * Cache region that p1Cache clears and then reads metadata entries from.
	 */
	private static final String REGION = "ibps.bo";

	@Resource
	DefaultBoInstanceService service;
	@Resource
	BoInstanceRepository repo;
	@Resource
	CacheChannel cache;
	@Resource
	BusinessObjectCacheLoadingInitialzation initializer;
	@Resource
	PlatformTransactionManager txManager;

	/**
	 * Property values as they were before the test changed them; a null value means the property
	 * was unset.
	 */
	private final Map<String, String> saved = new HashMap<>();

	private void prop(String key, String value) {
		// Records the value before overwriting it, so restore can undo the change.
		saved.putIfAbsent(key, System.getProperty(key));
		System.setProperty(key, value);
	}

	@AfterEach
	void restore() {
		saved.forEach((k, v) -> {
			// System.setProperty rejects a null value, so a property that was unset before the
			// test is cleared instead.
			if (v == null) System.clearProperty(k); else System.setProperty(k, v);
		});
		// Emptied so the next test records its own originals.
		saved.clear();
		// Leaving a tenant set would route later tests' saves to that tenant's data source.
		TenantContext.clearCurrentTenantId();
	}

	/** URL of a second database on the same server. */
	private static String db2Url() {
		// Requires jdbc.url to be set; an unset property fails here with a NullPointerException.
		String url = System.getProperty("jdbc.url");
		int q = url.indexOf('?');
		String base = q < 0 ? url : url.substring(0, q);
		return base + "2?createDatabaseIfNotExist=true";
	}

	private static String db2() {
		String url = db2Url();
		// Takes the text between the last '/' and the '?', "ibps2" in the example above; db2Url
		// always appends a '?', so indexOf never returns -1 here.
		return url.substring(url.lastIndexOf('/') + 1, url.indexOf('?'));
	}

	/** Copies the empty business tables of a definition into the second database. */
	private void tablesInDb2(DataSource ds, String... codes) {
		// The callers build ds from db2Url, so opening a connection lets createDatabaseIfNotExist
		// create the second database before the statements below name it.
		new JdbcTemplate(ds).execute("select 1");
		for (String c : codes) {
			// LIKE copies the structure of the default table without its rows, and IF NOT EXISTS
			// lets the step run again over tables that already exist.
			jdbcTemplate.execute("CREATE TABLE IF NOT EXISTS " + db2() + ".t_" + c + " LIKE t_" + c);
		}
	}

	private int count(String table, String col, String value) {
		// Table and column are concatenated into the SQL and only the value is bound, so callers
		// pass fixed table and column names.
		return jdbcTemplate.queryForObject("select count(*) from " + table + " where " + col + "=?", Integer.class, value);
	}

	private String json(String name, String sub, String item) {
		// For example, json("n3", "sub", "i3") gives a record named n3, with amount 3 and birth
		// 2020-01-02, and one sub-record under the key "sub" whose item is i3.
		return "{\"name\":\"" + name + "\",\"amount\":3,\"birth\":\"2020-01-02\",\"" + sub + "\":[{\"item\":\"" + item + "\"}]}";
	}

	@Test
	void p1Cache() {
		String code = uniqueCode("p1"), sub = uniqueCode("p1s");
		String defId = saveDefWithTables(code, sub).getId();
		String tableId = jdbcTemplate.queryForObject("select ID_ from BO_TABLE where DEF_CODE_=?", String.class, code);
		// Each row is {metadata table, column to filter on, id to match}, covering the
		// definition's rows and its table's rows.
		String[][] sets = {{"BO_DEF", "ID_", defId}, {"BO_TABLE", "ID_", tableId}, {"BO_ATTR", "DEF_ID_", defId}, {"BO_COLUMN", "TABLE_ID_", tableId},
				{"BO_ATTR_COLUMN", "DEF_ID_", defId}, {"BO_DEF_REL", "PARENT_ID_", defId}, {"BO_TABLE_REL", "PARENT_ID_", tableId}};
		// Clearing first ensures that every entry found below was put there by the loading call.
		cache.clear(REGION);
		// loading is invoked through reflection because the initializer does not expose it
		// publicly.
		ReflectionTestUtils.invokeMethod(initializer, "loading");
		for (String[] set : sets) {
			List<String> ids = jdbcTemplate.queryForList("select ID_ from " + set[0] + " where " + set[1] + "=?", String.class, set[2]);
			assertFalse(ids.isEmpty(), set[0]);
			// Every row of every listed table must be in the cache under its own ID_.
			ids.forEach(id -> assertNotNull(cache.get(REGION, id).getValue(), set[0]));
		}
		jdbcTemplate.update("update BO_DEF set NAME_='changed' where ID_=?", defId);
		// The direct SQL update is not seen here, so get is served from the cache and still
		// returns the name saved with the definition.
		assertEquals(code, boDefRepository.get(defId).getName());
		boDef.updateDefineType("pjType", Collections.singletonList(defId));
		BoDefPo after = boDefRepository.get(defId);
		assertEquals("pjType", after.getTypeId());
		// After updateDefineType, both the new type and the earlier SQL name change are visible,
		// so the entry was reloaded from the database rather than only patched with the type.
		assertEquals("changed", after.getName());
	}

	@Test
	void p2ExceptionAnalysis() {
		// An unknown adapter type is expected to raise BoBaseException.
		BoBaseException e = assertThrows(BoBaseException.class, () -> BoModelAdapterFactory.get("nope"));
		AbstractSpiExceptionService found = null;
		// If several providers claim BoBaseException, the last one listed wins.
		for (AbstractSpiExceptionService s : ServiceLoader.load(AbstractSpiExceptionService.class)) {
			if (BoBaseException.class.getName().equals(s.getClassName())) found = s;
		}
		// This also fails when no provider matched and found is still null.
		assertInstanceOf(SpiExceptionBoBaseException.class, found);
		Pair<Integer, String> state = found.doAnalysisWithState(e);
		assertEquals(StateEnum.EXCEPTION_SPI_BO_BASE.getCode(), state.getFirst());
		assertEquals(e.getMessage(), state.getSecond());
	}

	private void tenant(String tenantId) {
		prop("db.tenant.enabled", "true");
		prop("db.tenant.datasource.jdbctemplate", "true");
		// Only tenant t3 gets a URL, pointing its default-alias data source at the second
		// database; any other tenant id has no such entry.
		prop("db.tenant.t3." + DataSourceUtil.getDefaultDsAlias() + ".url", db2Url());
		prop("db.tenant.t3." + DataSourceUtil.getDefaultDsAlias() + ".username", "root");
		TenantContext.setCurrentTenantId(tenantId);
	}

	@Test
	void p3TenantDataSource() {
		String code = uniqueCode("p3"), sub = uniqueCode("p3s");
		saveDefWithTables(code, sub);
		tenant("t3");
		// The tenant's business tables must exist in the second database before the save is routed
		// there.
		tablesInDb2(DataSourceUtil.getTenantDataSource("t3", DataSourceUtil.getDefaultDsAlias()), code, sub);
		BoResultVo r = service.save("table", service.createDataObject(code, json("n3", sub, "i3")));
		String id = r.getResultId();
		assertEquals("add", r.getOp());
		assertEquals(1, count(db2() + ".t_" + code, "id", id));
		assertEquals(1, count(db2() + ".t_" + sub, "parentId", id));
		// The row lands only in the tenant's database and not in the default one.
		assertEquals(0, count("t_" + code, "id", id));
		DataObjectModel back = service.getDataObject("table", id, code, 1);
		assertEquals("n3", back.getString(code + ".name"));
		assertEquals("i3", back.getString(code + "." + sub + "[0].item"));
		back.set(code + ".name", "n3b");
		// A model that already carries an id is saved as an update ("upd") rather than an add.
		assertEquals("upd", service.save("table", back).getOp());
		assertEquals("n3b", service.getDataObject("table", id, code, 1).getString(code + ".name"));
		service.removeDataObject("table", code, 1, new String[] {id});
		assertEquals(0, count(db2() + ".t_" + code, "id", id));
		// Removing the main record also removes its sub-records in the tenant database.
		assertEquals(0, count(db2() + ".t_" + sub, "parentId", id));

		// The "all" mode is checked the same way, and the data is then read back through the
		// "instance" mode.
		String all = service.save("all", service.createDataObject(code, json("n3a", sub, "i3a"))).getResultId();
		assertEquals(1, count(db2() + ".t_" + code, "id", all));
		assertEquals("i3a", service.getDataObject("instance", all, code).getString(code + "." + sub + "[0].item"));
		service.removeDataObject("all", code, 1, new String[] {all});
		// After removal, neither the BO_INST row nor the business rows remain.
		assertEquals(0, count("BO_INST", "ID_", all));
		assertEquals(0, count(db2() + ".t_" + code, "id", all));
		assertEquals(0, count(db2() + ".t_" + sub, "parentId", all));
	}

	@Test
	void p4NamedDataSource() {
		String code = uniqueCode("p4"), sub = uniqueCode("p4s");
		saveDefWithTables(code, sub);
		// Registers alias pjAlias for the second database through properties, before the alias is
		// first looked up.
		prop("db.datasource.pjAlias.url", db2Url());
		prop("db.datasource.pjAlias.username", "root");
		tablesInDb2(DataSourceUtil.getDataSourceByAlias("pjAlias"), code, sub);
		// Rows are written straight into the second database, so only a read through pjAlias can
		// find them.
		jdbcTemplate.update("insert into " + db2() + ".t_" + code + " (id, name) values ('k4', 'inDb2')");
		jdbcTemplate.update("insert into " + db2() + ".t_" + sub + " (id, parentId, item) values ('k4s', 'k4', 'subInDb2')");
		// Without an alias, the read uses the default database, where k4 does not exist.
		assertTrue(repo.getDataObjectModel("table", "k4", code, 1).isEmpty());
		DataObjectModel m = repo.getDataObjectModel("table", "k4", code, 1, "pjAlias");
		assertEquals("inDb2", m.getString(code + ".name"));
		assertEquals("subInDb2", m.getString(code + "." + sub + "[0].item"));
		assertEquals("k4", m.getId());
		// Repeating the read without an alias shows that the pjAlias read did not leave its data
		// source selected for later calls.
		assertTrue(repo.getDataObjectModel("table", "k4", code, 1).isEmpty());
	}

	@Test
	void p5MultiSourceTransactions() {
		String code = uniqueCode("p5"), sub = uniqueCode("p5s");
		saveDefWithTables(code, sub);
		prop("db.datasource.pjAlias.url", db2Url());
		prop("db.datasource.pjAlias.username", "root");
		prop("com.lc.db.datasources.dynamic.transaction.enabled", "true");
		DataSource ds2 = DataSourceUtil.getDataSourceByAlias("pjAlias");
		tablesInDb2(ds2, code, sub);
		DataObjectModel m = service.createDataObject(code, json("n5", sub, "i5"));
		// Giving the sub-definition the pjAlias alias makes the model refer to the second data
		// source.
		m.getBoDef().getSubDefList().get(0).setDsAlias("pjAlias");
		// Registers the data sources that the model refers to, so that the next transaction binds
		// ds2 alongside the default one (checked just below).
		DataObjectModelUtil.addDynamicDataSourceTransaction(m);
		new TransactionTemplate(txManager).executeWithoutResult(s -> {
			assertTrue(TransactionSynchronizationManager.hasResource(ds2));
			new JdbcTemplate(ds2).update("insert into t_" + code + " (id, name) values ('k5', 'x')");
			jdbcTemplate.update("insert into t_" + code + " (id, name) values ('k5', 'x')");
			// Both inserts use the key k5 and are then rolled back together.
			s.setRollbackOnly();
		});
		assertEquals(0, count(db2() + ".t_" + code, "id", "k5"));
		// Zero rows in both databases show that ds2 took part in the rollback.
		assertEquals(0, count("t_" + code, "id", "k5"));
		m.getBoDef().getSubDefList().get(0).setDsAlias(null);
		DataObjectModelUtil.addDynamicDataSourceTransaction(m);
		// With the alias cleared and the model registered again, a new transaction no longer binds
		// ds2.
		assertEquals(Boolean.FALSE, new TransactionTemplate(txManager).execute(s -> TransactionSynchronizationManager.hasResource(ds2)));
		// An ordinary save still succeeds after the alias changes.
		assertEquals("add", service.save("table", service.createDataObject(code, json("n5", sub, "i5"))).getOp());
	}

	@Test
	void dataReadAfterUpdateOrRemoveIsNotServedFromCache() {
		String code = uniqueCode("pc"), sub = uniqueCode("pcs");
		saveDefWithTables(code, sub);
		String id = service.save("table", service.createDataObject(code, json("v1", sub, "i1"))).getResultId();
		DataObjectModel m = service.getDataObject("table", id, code, 1);
		assertEquals("v1", m.getString(code + ".name"));
		// A second read in a row must return the same value.
		assertEquals("v1", service.getDataObject("table", id, code, 1).getString(code + ".name"));
		m.set(code + ".name", "v2");
		assertEquals("upd", service.save("table", m).getOp());
		// A read after the update must return v2, not the value from the earlier reads.
		assertEquals("v2", service.getDataObject("table", id, code, 1).getString(code + ".name"));
		service.removeDataObject("table", code, 1, new String[] {id});
		// After removal, the read gives an empty model instead of the old data.
		assertTrue(service.getDataObject("table", id, code, 1).isEmpty());
	}

	@Test
	void tenantAliasNotAuthorisedFallsBackToDefault() {
		String code = uniqueCode("pt"), sub = uniqueCode("pts");
		saveDefWithTables(code, sub);
		// Tenant t9 has no data-source URL (only t3 does), so its save, read and removal must all
		// use the default database.
		tenant("t9");
		String id = service.save("table", service.createDataObject(code, json("n9", sub, "i9"))).getResultId();
		assertEquals(1, count("t_" + code, "id", id));
		assertEquals("n9", service.getDataObject("table", id, code, 1).getString(code + ".name"));
		service.removeDataObject("table", code, 1, new String[] {id});
		assertEquals(0, count("t_" + code, "id", id));
	}
}
