/*
 * Exercises DefaultBoInstanceService data jobs against real generated tables, then checks the rows
 * directly through JdbcTemplate. Each test builds a fresh definition with a unique code, so its
 * tables hold only its own rows. It saves, reads and removes data in "table", "instance" and "all"
 * modes, also in the two-step prepare-then-execute form. def gives a main object with deleted and
 * version columns plus a one-to-many and a one-to-one sub-object; chain gives a three-level nested
 * sub-object chain. Refusals are checked by the BaseException state code.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.data.util.Pair;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.core.exception.BaseException;

/**
 * Data jobs of the module (F1-F7) and the rules they rest on.
 */
@SuppressWarnings("unchecked")
class DataJobsTest extends BoTestSupport {

	/**
	 * Each suffix both names a sub-object (c+"many", c+"one") and completes its relation string,
	 * giving "one2many" and "one2one".
	 */
	private static final String[] SUBS = { "many", "one" };

	@Resource
	private DefaultBoInstanceService service;
	@Resource
	private BoInstanceRepository repo;

	/** Main object (with deleted-flag and version columns), a one-to-many sub c+"many" and a one-to-one sub c+"one"; tables generated. */
	private String def(String prefix) {
		String c = uniqueCode(prefix);
		// The deleted attribute maps code "deleted" to column DELETED_. The same flag JSON goes on
		// the main object and on every sub-object, so logical removal can mark every level.
		String flag = attr("deleted", "DELETED_", "varchar", 1), sub = "";
		for (String s : SUBS) {
			// Every sub-object fragment starts with a comma; substring(1) below drops the first
			// one so the subBoDefs array stays valid JSON.
			sub += ",{\"code\":\"" + c + s + "\",\"name\":\"" + s + "\",\"pk\":\"id\",\"fk\":\"parentId\",\"fromAttr\":\"id\",\"relation\":\"one2"
					+ s + "\",\"attrs\":[" + attr("id", "varchar", 64) + "," + attr("parentId", "varchar", 64) + ","
					+ attr("item", "varchar", 50) + "," + flag + "]}";
		}
		// version maps to VERSION_, the column the conflict test reads to see a save raise it from
		// 1 to 2.
		boDef.save(BoDefBuilder.build("[{\"code\":\"" + c + "\",\"name\":\"" + c + "\",\"pk\":\"id\",\"boType\":\"object\",\"attrs\":["
				+ attr("id", "varchar", 64) + "," + attr("name", "varchar", 100) + "," + attr("amount", "number", 10) + "," + flag + ","
				+ attr("version", "VERSION_", "number", 10) + "],\"subBoDefs\":[" + sub.substring(1) + "]}]", null));
		// Tables are generated from the definition as re-read after save, so it carries the stored
		// IDs.
		boDef.genBoTable(boDefRepository.getByCode(c));
		return c;
	}

	/** Main object with a one-to-many chain of three levels under it (see chainJson); tables generated. */
	private String[] chain(String prefix) {
		String c = uniqueCode(prefix);
		// chainJson gives level i the key k<i>, so t[1] rows are keyed by k1, t[2] by k2 and t[3]
		// by k3, while the main object keeps id.
		String[] t = { c, c + "a", c + "b", c + "c" };
		boDef.save(BoDefBuilder.build(chainJson(t), null));
		boDef.genBoTable(boDefRepository.getByCode(c));
		return t;
	}

	/**
	 * Sample record: name, amount 3, two one-to-many rows x and y, and one one-to-one row o.
	 * Sub-object data is keyed by the sub-object's code.
	 */
	private static String data(String c, String name) {
		return "{\"name\":\"" + name + "\",\"amount\":3,\"" + c + "many\":[{\"item\":\"x\"},{\"item\":\"y\"}],\"" + c
				+ "one\":{\"item\":\"o\"}}";
	}

	private String save(String mode, String c) {
		return save(mode, c, data(c, "a"));
	}

	private String save(String mode, String c, String data) {
		// Builds the model from JSON, saves it and returns the key the save assigned.
		return service.save(mode, service.createDataObject(c, data)).getResultId();
	}

	private List<String> items(String c, String sub, String key) {
		// Ordering by item makes the comparison independent of insert order.
		return jdbcTemplate.queryForList("select item from t_" + c + sub + " where parentid=? order by item", String.class, key);
	}

	private int count(String sql, Object... args) {
		return jdbcTemplate.queryForObject(sql, Integer.class, args);
	}

	private String flag(String table, String where, String key) {
		// The where column is a parameter because the one-to-one sub row is found by parentid, not
		// by its own id.
		return jdbcTemplate.queryForObject("select deleted_ from t_" + table + " where " + where + "=?", String.class, key);
	}

	private static void assertState(StateEnum state, Executable call) {
		// Only the state code is compared, so the message text may change freely.
		assertEquals(state.getCode(), assertThrows(BaseException.class, call).getState());
	}

	@Test
	void f1BuildDataObject() {
		// Paths take the form code.attr and code.sub[index].attr; further down, data wrapped in
		// the main code is read back by the bare attribute name.
		String c = uniqueCode("f1"), sub = uniqueCode("f1s");
		saveDef(c, sub);
		DataObjectModel empty = service.createDataObject(c);
		assertEquals(c, empty.getBoDef().getCode());
		assertTrue(empty.isEmpty());
		// Version 1 is the only saved version, so asking for it explicitly must find it.
		assertEquals(1, service.createDataObject(c, 1).getBoDef().getVersion());
		DataObjectModel m = service.createDataObject(c, "{\"name\":\"a\",\"" + sub + "\":[{\"item\":\"x\"}]}");
		assertEquals("a", m.getString(c + ".name"));
		assertEquals("x", m.getString(c + "." + sub + "[0].item"));
		assertEquals("b", service.createDataObject(c, 1, "{\"" + c + "\":{\"name\":\"b\"}}").getString("name"));
		// Merging adds amount and keeps the existing name "a"; the number reads back as the string
		// "5".
		service.mergerDataObject(m, "{\"amount\":5}");
		assertEquals("a", m.getString("name"));
		assertEquals("5", m.getString("amount"));
	}

	@Test
	void f2SaveToTables() {
		String c = def("f2");
		DataObjectModel m = service.createDataObject(c, data(c, "a"));
		BoResultVo r = service.save("table", m);
		String key = r.getResultId();
		// The first save of a model without a key reports "add" and writes the new key into the
		// model, which is what makes the next save of the same model an update.
		assertEquals("add", r.getOp());
		assertEquals(key, m.getId());
		assertEquals("a", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, key));
		assertEquals(List.of("x", "y"), items(c, "many", key));
		assertEquals(List.of("o"), items(c, "one", key));
		// the saved model carries its keys: saving it again updates, sub rows by key and save sign
		List<Map<String, Object>> rows = (List<Map<String, Object>>) m.get(c + "." + c + "many");
		// Three row changes in one save: row 0 is edited and keeps its key, so it is updated; row
		// 1 is marked "del", so it is deleted; the new map has no key, so it is inserted. The
		// expected result is x2, z.
		rows.get(0).put("item", "x2");
		rows.get(1).put("_subDataSaveSign", "del");
		// Map.of alone is immutable; the HashMap copy gives a mutable row like the others in the
		// list.
		rows.add(new HashMap<>(Map.of("item", "z")));
		m.set(c + "." + c + "many", rows);
		m.set(c + "." + c + "one.item", "o2");
		m.set(c + ".name", "b");
		BoResultVo u = service.save("table", m);
		assertEquals("upd", u.getOp());
		assertEquals(key, u.getResultId());
		// Still one main row, so the update did not insert a second record.
		assertEquals(1, count("select count(*) from t_" + c));
		assertEquals("b", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, key));
		assertEquals(List.of("x2", "z"), items(c, "many", key));
		assertEquals(List.of("o2"), items(c, "one", key));
		// with the cache off an update is still reported as one
		System.setProperty("j2cache.open", "false");
		// The property is cleared in finally so later tests run with the default setting even if
		// the assertion fails.
		try {
			m.set(c + ".name", "c");
			assertEquals("upd", service.save("table", m).getOp());
		} finally {
			System.clearProperty("j2cache.open");
		}
	}

	@Test
	void f2DeletedSubRowTakesItsNestedRows() {
		String[] t = chain("f2n");
		String c = t[0];
		// a1 has b1 below it and c1 below that; a2 has only b2.
		String key = save("table", c, "{\"name\":\"m\",\"" + t[1] + "\":[{\"item\":\"a1\",\"" + t[2] + "\":[{\"item\":\"b1\",\"" + t[3]
				+ "\":[{\"item\":\"c1\"}]}]},{\"item\":\"a2\",\"" + t[2] + "\":[{\"item\":\"b2\"}]}]}");
		// Sub rows are matched by their own key, so the generated k1 of a1 has to be read back
		// before it can be marked.
		String a1 = jdbcTemplate.queryForObject("select k1 from t_" + t[1] + " where item='a1'", String.class);
		// Only a1 is sent, marked "del"; a2 is left out of the payload. The checks show that the
		// omitted a2 survives and that b1 goes with a1.
		service.save("table", service.createDataObject(c, "{\"id\":\"" + key + "\",\"name\":\"m\",\"" + t[1] + "\":[{\"k1\":\"" + a1
				+ "\",\"_subDataSaveSign\":\"del\"}]}"));
		assertEquals(List.of("a2"), jdbcTemplate.queryForList("select item from t_" + t[1], String.class));
		assertEquals(List.of("b2"), jdbcTemplate.queryForList("select item from t_" + t[2], String.class));
	}

	@Test
	void f3ReadData() {
		String c = def("f3"), key = save("table", c);
		// Both overloads are read, the first with an explicit version and the second without one,
		// and they must return the same data.
		DataObjectModel v = service.getDataObject("table", key, c, 1);
		assertEquals(key, v.getId());
		assertEquals(1, v.getVersion());
		for (DataObjectModel back : List.of(v, service.getDataObject("table", key, c))) {
			assertEquals("a", back.getString("name"));
			assertEquals(key, back.getString("id"));
			// The sub-object list is reached by its bare code, without the main-code prefix.
			assertEquals(2, ((List<?>) back.get(c + "many")).size());
			assertEquals("o", back.getString(c + "." + c + "one.item"));
		}
		// An unknown key yields an empty model in both overloads, not null or an exception.
		assertTrue(service.getDataObject("table", "none", c, 1).isEmpty());
		assertTrue(service.getDataObject("table", "none", c).isEmpty());
	}

	@Test
	void f4InstanceAndAllModes() {
		String c = def("f4");
		DataObjectModel m = service.createDataObject(c, data(c, "a"));
		// Instance mode reports through getAction rather than getOp.
		BoResultVo r = service.save("instance", m);
		assertEquals("add", r.getAction());
		// Instance mode stores the record as JSON in BO_INST.INST_DATA_ and writes nothing to the
		// generated table.
		assertEquals(0, count("select count(*) from t_" + c));
		assertTrue(jdbcTemplate.queryForObject("select INST_DATA_ from BO_INST where ID_=?", String.class, r.getResultId()).contains("\"a\""));
		assertEquals("a", service.getDataObject("instance", r.getResultId(), c).getString("name"));
		m.set("name", "a2");
		assertEquals("upd", service.save("instance", m).getAction());
		assertEquals("a2", service.getDataObject("instance", r.getResultId(), c).getString("name"));

		// "all" mode writes both stores under one key, so the same record reads back in instance
		// mode and in table mode.
		BoResultVo all = service.save("all", service.createDataObject(c, data(c, "b")));
		String key = all.getResultId();
		assertEquals("all", all.getSaveMode());
		assertEquals(1, count("select count(*) from BO_INST where ID_=?", key));
		assertEquals("b", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, key));
		assertEquals(List.of("x", "y"), items(c, "many", key));
		assertEquals("b", service.getDataObject("instance", key, c).getString("name"));
		assertEquals("b", service.getDataObject("table", key, c, 1).getString("name"));
	}

	@Test
	void f5RemoveData() {
		// Four separate records, one per removal style, so each check looks only at its own key.
		String c = def("f5"), tableKey = save("table", c), instanceKey = save("instance", c), allKey = save("all", c), logicKey = save("table", c);
		service.removeDataObject("table", c, 1, new String[] { tableKey });
		assertEquals(0, count("select count(*) from t_" + c + " where id=?", tableKey));
		assertEquals(List.of(), items(c, "many", tableKey));
		assertEquals(List.of(), items(c, "one", tableKey));
		service.removeDataObject("instance", c, 1, new String[] { instanceKey });
		assertEquals(0, count("select count(*) from BO_INST where ID_=?", instanceKey));
		service.removeDataObject("all", c, 1, new String[] { allKey });
		// A zero sum means the key is gone from both BO_INST and the main table.
		assertEquals(0, count("select count(*) from BO_INST where ID_=?", allKey) + count("select count(*) from t_" + c + " where id=?", allKey));
		assertEquals(List.of(), items(c, "many", allKey));
		// Logical removal keeps the rows but sets DELETED_ to Y on the main row and on the rows of
		// both sub-objects.
		service.removeDataObjectByLogic("table", c, 1, new String[] { logicKey }, false);
		assertEquals("Y", flag(c, "id", logicKey));
		assertEquals(List.of("Y", "Y"), jdbcTemplate.queryForList("select deleted_ from t_" + c + "many where parentid=?", String.class, logicKey));
		assertEquals("Y", flag(c + "one", "parentid", logicKey));
	}

	@Test
	void f3f5ReadAndRemoveThreeLevelsByTheirOwnKeys() {
		String[] t = chain("f5n");
		String c = t[0];
		String key = save("table", c, "{\"name\":\"m\",\"" + t[1] + "\":[{\"item\":\"a1\",\"" + t[2] + "\":[{\"item\":\"b1\",\"" + t[3]
				+ "\":[{\"item\":\"c1\"}]}]}]}");
		// Path to the first level-2 row under the first level-1 row.
		String b = c + "." + t[1] + "[0]." + t[2] + "[0]";
		DataObjectModel back = service.getDataObject("table", key, c, 1);
		assertEquals("b1", back.getString(b + ".item"));
		// The level-3 parent link holds level 2's own key k2, because level 3's fromAttr is k2
		// rather than the main id.
		assertEquals(back.getString(b + ".k2"), back.getString(b + "." + t[3] + "[0].parentId"));
		assertEquals("c1", back.getString(b + "." + t[3] + "[0].item"));
		// Removing by the main key must empty all four tables, nested levels included.
		service.removeDataObject("table", c, 1, new String[] { key });
		for (String table : t) {
			assertEquals(0, count("select count(*) from t_" + table));
		}
	}

	@Test
	void f6TwoStepSaveAndPreparedSql() {
		String c = def("f6");
		DataObjectModel m = service.createDataObject(c, data(c, "a"));
		// Prepares without executing: the first part holds the statements, and the second holds a
		// SqlMapVo with the main key and a map from statement to parameter rows.
		Pair<List<String>, Pair<SqlMapVo, Map<String, List<Object[]>>>> p = service.createSaveBoData2TableSql("table", m);
		String key = p.getSecond().getFirst().getMainKey();
		// Nothing is written until saveBoData2Table runs the prepared statements.
		assertEquals(0, count("select count(*) from t_" + c));
		service.saveBoData2Table(m, p.getFirst(), p.getSecond().getSecond());
		assertEquals("a", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, key));
		assertEquals(List.of("x", "y"), items(c, "many", key));

		DataObjectModel m2 = service.createDataObject(c, data(c, "b"));
		// executeUpload runs the prepared statement map for a list of models; the save is checked
		// by the key written into m2.
		service.executeUpload(List.of(m2), service.createSaveBoData2TableSql(new ArrayList<>(), m2).getSecond());
		assertEquals("b", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, m2.getId()));

		// Only prepares the delete, so the row is still present until execute("remove") runs the
		// statements.
		Map<String, List<Object[]>> del = service.createRemoveDataObjectSql("table", c, 1, new String[] { key });
		assertEquals(1, count("select count(*) from t_" + c + " where id=?", key));
		service.execute("remove", m, del, Map.of("ids", new String[] { key }));
		assertEquals(0, count("select count(*) from t_" + c + " where id=?", key));
		assertEquals(List.of(), items(c, "many", key));
		// Preparing a logical removal leaves the flag at its saved value N until
		// execute("removeLogic") sets it to Y.
		Map<String, List<Object[]>> logic = service.createRemoveDataObjectByLogicSql("table", c, 1, new String[] { m2.getId() }, false);
		assertEquals("N", flag(c, "id", m2.getId()));
		service.execute("removeLogic", m2, logic, Map.of("ids", new String[] { m2.getId() }));
		assertEquals("Y", flag(c, "id", m2.getId()));
		// a failing statement reaches the caller
		Map<String, List<Object[]>> bad = Map.of("update t_" + c + " set nosuch = 1", List.<Object[]>of(new Object[0]));
		assertThrows(RuntimeException.class, () -> service.execute("save", m, bad, null));
		assertThrows(RuntimeException.class, () -> service.executeUpload(List.of(m2), bad));
	}

	@Test
	void f7SubObjectNavigation() {
		String c = def("f7"), key = save("table", c);
		DataObjectModel m = service.getDataObject("table", key, c, 1);
		// A one-to-one path yields a single model whose definition is the sub-object's.
		DataObjectModel one = repo.getDataObjectModel(m, c + "." + c + "one");
		assertEquals(c + "one", one.getBoDef().getCode());
		assertEquals("o", one.getString("item"));
		List<DataObjectModel> many = repo.getDataObjectModels(m, c + "." + c + "many");
		assertEquals(2, many.size());
		// Rows read back carry parentId equal to the main key.
		assertEquals(key, many.get(0).getString("parentId"));
		// A new sub model is built from a sub definition and a plain map, then appended to the
		// list, taking it from 2 rows to 3, which the save then inserts as z.
		DataObjectModel z = repo.createSubDataObjectModel(many.get(0).getBoDef(), Map.of("item", "z"));
		assertEquals("z", z.getString("item"));
		repo.putDataObjectModel(m, c + "." + c + "many", z);
		assertEquals(3, ((List<?>) m.get(c + "many")).size());
		service.save("table", m);
		assertEquals(List.of("x", "y", "z"), items(c, "many", key));
		// The JSON is wrapped in the main code, and the value is read back by the bare attribute
		// name.
		DataObjectModel d = repo.getDataObjectModelFromDefData(m.getBoDef(), "{\"" + c + "\":{\"name\":\"q\"}}", null);
		assertEquals("q", d.getString("name"));
	}

	@Test
	void emptyCodeVersionOrDataRefused() {
		String c = uniqueCode("e");
		// Only the definition is saved; no tables are generated because none of these calls saves
		// data.
		saveDef(c, null);
		assertState(StateEnum.ERROR_FORM_BO_CODE_NULL, () -> service.createDataObject(""));
		assertState(StateEnum.ERROR_FORM_BO_CODE_NULL, () -> service.createDataObject(null, 1));
		assertState(StateEnum.ERROR_FORM_BO_CODE_NULL, () -> service.createDataObject("", "{}"));
		assertState(StateEnum.ERROR_FORM_BO_CODE_NULL, () -> service.createDataObject("", 1, "{}"));
		// The (Integer) cast selects the version overload, since a bare null would also match the
		// String-data overload.
		assertState(StateEnum.ERROR_FORM_BO_VERSION_NULL, () -> service.createDataObject(c, (Integer) null));
		assertState(StateEnum.ERROR_FORM_BO_VERSION_NULL, () -> service.createDataObject(c, null, "{}"));
		// An empty code and empty data are refused with different states, so a caller can tell the
		// two apart.
		assertState(StateEnum.ERROR_FORM_BO_DATA_NULL, () -> service.createDataObject(c, ""));
		assertState(StateEnum.ERROR_FORM_BO_DATA_NULL, () -> service.createDataObject(c, 1, null));
		assertState(StateEnum.ERROR_FORM_BO_DATA_NULL, () -> service.mergerDataObject(service.createDataObject(c), ""));
	}

	@Test
	void saveWithStalePageVersionRefusedWhenConflictDetectionOn() {
		// The conflict form option turns version checking on. The first model's page version 1
		// matches the stored VERSION_, so its save passes and raises VERSION_ to 2.
		String c = def("v"), key = save("table", c), conflict = "{\"attrs\":{\"conflict\":true}}";
		DataObjectModel m = service.getDataObject("table", key, c, 1);
		m.setFormOptions(conflict);
		m.setPageVersion(1);
		service.save("table", m, true);
		assertEquals(2, count("select version_ from t_" + c + " where id=?", key));
		// Re-read after the first save but told its page version is 1, so it is older than the
		// stored 2 and both save paths refuse it, leaving the name "a".
		DataObjectModel stale = service.getDataObject("table", key, c, 1);
		stale.set("name", "stale");
		stale.setFormOptions(conflict);
		stale.setPageVersion(1);
		assertState(StateEnum.ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED, () -> service.save("table", stale, true));
		assertState(StateEnum.ERROR_VERSION_CHANGED_DATA_HAS_BEEN_MODIFIED, () -> service.saveBoData2Table(stale, null, Map.of()));
		assertEquals("a", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, key));
		// Without the form options, detection is off and the same stale model saves.
		stale.setFormOptions(null);
		service.save("table", stale, true);
		assertEquals("stale", jdbcTemplate.queryForObject("select name from t_" + c + " where id=?", String.class, key));
	}

	@Test
	void logicalRemovalRefusedWithoutDeletedFlag() {
		// defJson has no deleted attribute, so both the direct and the prepared logical removal
		// are refused and the row stays.
		String c = uniqueCode("n");
		saveDefWithTables(c, null);
		String key = service.save("table", service.createDataObject(c, "{\"name\":\"a\"}")).getResultId();
		String[] keys = { key };
		assertState(StateEnum.ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED, () -> service.removeDataObjectByLogic("table", c, 1, keys, false));
		assertState(StateEnum.ERROR_FORM_NO_DELETED_FIELDS_LOGICAL_NOT_SUPPORTED, () -> service.createRemoveDataObjectByLogicSql("table", c, 1, keys, false));
		assertEquals(1, count("select count(*) from t_" + c + " where id=?", key));
	}
}
