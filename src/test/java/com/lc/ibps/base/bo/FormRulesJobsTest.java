/*
 * Checks how form options in JSON change a save of business data through DefaultBoInstanceService:
 * validation before the save, formatting and auto-numbering before the insert, and label fields
 * filled from dictionary and employee lookups. The field and form helpers build those options, and
 * every field is labelled "L" plus its name so that failure messages can be matched. Each test
 * saves definitions with generated t_<code> tables, then builds a DataObjectModel from JSON data
 * and attaches the form options before calling save. Row counts and direct queries on the tables
 * show whether a save reached the database and what it stored. The label tests fill the dictionary
 * and employee stubs first, so lookups resolve to known names.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.bo.exception.DataObjectException;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;
import com.lc.ibps.base.bo.util.FormAndDataTemplateOptimizeUtil;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.stubs.DictionaryServiceStub;
import com.lc.ibps.stubs.PartyEmployeeServiceStub;

/**
 * Form jobs: validation on save (F8), formatting before a save (F9), display-name transfer (F10).
 */
class FormRulesJobsTest extends BoTestSupport {

	@Resource
	DefaultBoInstanceService service;
	@Resource
	BoInstanceRepository boInstanceRepository;
	@Resource
	DictionaryServiceStub dictionaries;
	@Resource
	PartyEmployeeServiceStub employees;

	static String field(String name, String type, String options) {
		// Failure messages quote this label, so a field named name is reported as "Lname".
		return "{\"name\":\"" + name + "\",\"label\":\"L" + name + "\",\"field_type\":\"" + type
				+ "\",\"visible\":true,\"field_options\":{" + options + "}}";
	}

	static String form(String... fields) {
		return "{\"fields\":[" + String.join(",", fields) + "]}";
	}

	DataObjectModel model(String code, String data, String formOptions) {
		// Form options are set after creation, so save sees both the data and the rules.
		DataObjectModel m = service.createDataObject(code, data);
		m.setFormOptions(formOptions);
		return m;
	}

	int count(String table) {
		// Counts rows in the generated table, whose name is the code with the prefix t_.
		return jdbcTemplate.queryForObject("select count(*) from t_" + table, Integer.class);
	}

	/** Main object (id, no varchar 20, name varchar 5, birth and tm dates) with a one-to-many sub (id, parentId, item varchar 20). */
	BoDefPo saveFormatDef(String code, String sub) {
		// name is only 5 characters wide, so a longer value passes the form rules but fails at
		// insert, which the recovery test relies on.
		String json = "[{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"pk\":\"id\",\"boType\":\"object\",\"attrs\":["
				+ attr("id", "varchar", 64) + "," + attr("no", "varchar", 20) + "," + attr("name", "varchar", 5) + ","
				+ attr("birth", "date", 0) + "," + attr("tm", "date", 0) + "],\"subBoDefs\":[{\"code\":\"" + sub + "\",\"name\":\""
				+ sub + "\",\"pk\":\"id\",\"fk\":\"parentId\",\"fromAttr\":\"id\",\"relation\":\"one2many\",\"attrs\":["
				+ attr("id", "varchar", 64) + "," + attr("parentId", "varchar", 64) + "," + attr("item", "varchar", 20) + "]}]}]";
		BoDefPo po = BoDefBuilder.build(json, null);
		boDef.save(po);
		// genBoTable creates the physical tables; the definition is read again afterwards so
		// callers see stored ids.
		boDef.genBoTable(boDefRepository.getByCode(code));
		return boDefRepository.getByCode(code);
	}

	String formatForm(String code, String sub) {
		// The main no field and the sub item column are auto-numbers whose identity is named after
		// the code and sub code; birth is parsed with yyyy/MM/dd, and tm is a time of day.
		return form(field("no", "autoNumber", "\"identity\":\"" + code + "\",\"init\":false"),
				field("birth", "datePicker", "\"datefmt_type\":\"custom\",\"datefmt\":\"yyyy/MM/dd\""),
				field("tm", "currentTime", "\"datefmt_type\":\"time\""),
				field(sub, "table", "\"columns\":[" + field("item", "autoNumber", "\"identity\":\"" + sub + "\",\"init\":false") + "]"));
	}

	@Test
	void f8FormValidationOnSave() {
		String code = uniqueCode("f8"), sub = uniqueCode("f8s");
		saveDefWithTables(code, sub);
		String options = form(field("name", "text", "\"required\":true"), field("amount", "number", "\"decimal\":1"),
				field(sub, "table", "\"columns\":[" + field("item", "text", "\"required\":true") + "]"));
		DataObjectModel bad = model(code, "{\"name\":\"\",\"amount\":5.55,\"" + sub + "\":[{\"item\":\"x\"},{\"item\":\"\"}]}", options);
		// The rejected save writes no main row.
		DataObjectException e = assertThrows(DataObjectException.class, () -> service.save("table", bad, true));
		assertTrue(e.getMessage().contains("4 "), e.getMessage());
		for (String part : new String[] { "Lname 必填", "Lamount 小数位不能超过1位", "L" + sub + "-Litem 必填" }) {
			assertTrue(e.getMessage().contains(part), e.getMessage());
		}
		assertEquals(0, count(code));
		DataObjectModel good = model(code, "{\"name\":\"n\",\"amount\":5.5,\"" + sub + "\":[{\"item\":\"x\"}]}", options);
		BoResultVo r = service.save("table", good, true);
		assertEquals("add", r.getOp());
		assertEquals("n", jdbcTemplate.queryForObject("select name from t_" + code + " where id=?", String.class, r.getResultId()));
		assertEquals(1, count(sub));
		DataObjectModel skipped = model(code, "{\"name\":\"\"}", options);
		// Skipping form validation lets an empty required name through.
		skipped.setSkipFormValidation(true);
		service.save("table", skipped, true);
		// Splices attrs with validated N into the form JSON before its closing brace, which also
		// turns validation off; three rows in total are the good save, the skipped one and this
		// one.
		String off = options.substring(0, options.length() - 1) + ",\"attrs\":{\"validated\":\"N\"}}";
		service.save("table", model(code, "{\"name\":\"\"}", off), true);
		assertEquals(3, count(code));
		// the after-hook script of the unique-key check sees the submitted data
		String hook = "{\"attrs\":{\"uniqueValidationScript\":{\"validationAfter\":\"if (!data.contains('n')) throw new IllegalStateException(data)\"}}}";
		// The validationAfter script receives the submitted data as text: it passes when the data
		// contains 'n' and throws for "{}".
		JacksonValidateUtils.uniqueAfter(hook, "{\"name\":\"n\"}");
		assertThrows(IllegalStateException.class, () -> JacksonValidateUtils.uniqueAfter(hook, "{}"));
	}

	@Test
	void validatorFamilies() {
		String code = uniqueCode("fv"), sub = uniqueCode("fvs");
		saveDefWithTables(code, sub);
		String t = "\"columns\":[" + field("item", "text", "\"required\":true") + "]";
		// field, options, passing value, failing value, expected message of the failure
		String[][] cases = {
				{ "name", "text", "\"is_max_length\":true,\"max_length\":3", "\"abc\"", "\"abcd\"", "Lname 最多 3 个字符" },
				{ "name", "text", "\"is_min_length\":true,\"min_length\":2,\"is_max_length\":true,\"max_length\":3", "\"ab\"", "\"a\"", "Lname 长度在 2 到 3 字符范围内" },
				{ "name", "text", "\"data_format\":\"email\"", "\"a@b.cn\"", "\"a@b\"", "Lname 请输入正确邮箱" },
				{ "name", "text", "\"data_format\":\"custom\",\"data_format_value\":\"[a-z]+\",\"data_format_msg\":\"小写\"", "\"ab\"", "\"A1\"", "Lname 请输入正确小写" },
				{ "amount", "number", "\"integer\":true", "12", "1.5", "Lamount 必须填写整数" },
				{ "amount", "number", "\"is_max\":true,\"max\":10", "10", "11", "Lamount 最大值 10" },
				{ "amount", "number", "\"is_min\":true,\"min\":1,\"is_max\":true,\"max\":10", "1", "0", "Lamount 为 1 到 10 之间的数字" },
				{ "amount", "number", "", "7", "\"x\"", "Lamount " },
				{ "birth", "datePicker", "\"datefmt_type\":\"date\"", "\"2020-06-01\"", "\"x\"", "Lbirth 必须正确写日期" },
				{ "birth", "datePicker", "\"datefmt_type\":\"date\",\"start_date_type\":\"specific\",\"start_date\":\"2020-01-01\"", "\"2020-01-01\"", "\"2019-12-31\"", "Lbirth 必须正确写日期" },
				{ "name", "checkbox", "\"min_mum\":2,\"max_mum\":3", "\"a,b\"", "\"a\"", "Lname 请选择选项" },
				{ "name", "checkbox", "\"max_mum\":2", "\"a,b\"", "\"a,b,c\"", "Lname 请选择选项" },
				{ sub, "table", "\"required\":true," + t, "[{\"item\":\"x\"}]", "[]", "L" + sub + " 必填" } };
		// For each case the failing value must be refused with the expected message, then the
		// passing value must save, so the row count rises by one per case.
		int saved = 0;
		for (String[] c : cases) {
			String options = form(field(c[0], c[1], c[2]));
			DataObjectModel bad = model(code, "{\"" + c[0] + "\":" + c[4] + "}", options);
			DataObjectException e = assertThrows(DataObjectException.class, () -> service.save("table", bad, true), c[2]);
			assertTrue(e.getMessage().contains(c[5]), c[2] + " -> " + e.getMessage());
			service.save("table", model(code, "{\"" + c[0] + "\":" + c[3] + "}", options), true);
			assertEquals(++saved, count(code), c[2]);
		}
	}

	@Test
	void f9FormDataFormatting() {
		String code = uniqueCode("f9"), sub = uniqueCode("f9s");
		saveFormatDef(code, sub);
		DataObjectModel m = model(code, "{\"name\":\"a\",\"birth\":\"2020/01/02\",\"tm\":\"08:09:10\",\"" + sub
				+ "\":[{\"item\":\"\"},{}]}", formatForm(code, sub));
		// A field left empty and a field left out in sub rows are both numbered, so the two sub
		// rows get 1 and 2.
		BoResultVo r = service.save("table", m);
		Map<String, Object> row = jdbcTemplate.queryForMap("select no, birth, tm from t_" + code + " where id=?", r.getResultId());
		assertEquals("1", row.get("no"));
		assertEquals("2020-01-02 00:00:00.0", row.get("birth").toString());
		// A time-only value is stored on the date 1971-01-01.
		assertEquals("1971-01-01 08:09:10.0", row.get("tm").toString());
		assertEquals(List.of("1", "2"), jdbcTemplate.queryForList("select item from t_" + sub + " order by item", String.class));
		// The model is rewritten with the formatted value, so a caller sees the normalised date
		// after the save.
		assertEquals("2020-01-02 00:00:00", m.getString(code + ".birth"));
		// A preset value for an auto-number field is kept, not replaced.
		DataObjectModel kept = model(code, "{\"no\":\"X9\"}", formatForm(code, sub));
		service.save("table", kept);
		assertEquals(1, jdbcTemplate.queryForObject("select count(*) from t_" + code + " where no='X9'", Integer.class));
		// a field named by its sub-table path: rows without the field are skipped
		DataObjectModel rows = model(code, "{\"" + sub + "\":[{\"item\":\"08:09:10\"},{}]}", form(field(sub + ".item", "currentTime", "\"datefmt_type\":\"time\"")));
		service.save("table", rows);
		assertEquals("1971-01-01 08:09:10", rows.getString(code + "." + sub + "[0].item"));
		// a table with a parent key inside a layout leaves the paths of the fields after it alone
		DataObjectModel grid = model(code, "{\"birth\":\"2020/01/02\"}", form(field("g", "grid", "\"columns\":[{\"fields\":["
				+ field(sub, "table", "\"parentKey\":\"other\",\"columns\":[]") + ","
				+ field("birth", "datePicker", "\"datefmt_type\":\"custom\",\"datefmt\":\"yyyy/MM/dd\"") + "]}]")));
		service.save("table", grid);
		assertEquals("2020-01-02 00:00:00", grid.getString(code + ".birth"));
	}

	@Test
	void f9RecoverAutoNumbersOnFailedSave() {
		String code = uniqueCode("fr"), sub = uniqueCode("frs");
		saveFormatDef(code, sub);
		// "too long" has 8 characters against a width of 5, so the insert fails after the
		// auto-numbers are drawn.
		DataObjectModel bad = model(code, "{\"name\":\"too long\",\"" + sub + "\":[{},{}]}", formatForm(code, sub));
		assertThrows(RuntimeException.class, () -> service.save("table", bad));
		assertEquals(0, count(code));
		service.save("table", model(code, "{\"name\":\"ok\",\"" + sub + "\":[{},{}]}", formatForm(code, sub)));
		// Numbering starts again at 1 for the main row and 1 and 2 for the sub rows, so the
		// numbers drawn by the failed save were given back.
		assertEquals("1", jdbcTemplate.queryForObject("select no from t_" + code, String.class));
		assertEquals(List.of("1", "2"), jdbcTemplate.queryForList("select item from t_" + sub + " order by item", String.class));
	}

	@Test
	void f10DisplayNameTransfer() {
		String code = uniqueCode("f10"), sub = uniqueCode("f10s");
		saveDefWithTables(code, sub);
		// Stub entries are keyed by the test's code, so lookups from other tests do not interfere.
		dictionaries.put(code, "m", "Male");
		dictionaries.put(code, "f", "Female");
		employees.put(code + "u1", "Alice");
		employees.put(code + "u2", "Bob");
		// name is a dictionary field that shows its path, split on "/"; birth is a user selector
		// that stores ids.
		String options = form(field("name", "dictionary", "\"dictionary\":\"" + code + "\",\"display_mode\":\"path\",\"split\":\"/\""),
				field("birth", "selector", "\"selector_type\":\"user\",\"store\":\"id\""));
		// Saved without form options, then reloaded, so transfer runs on stored data.
		BoResultVo r = service.save("table", model(code, "{\"name\":\"m,f\"}", null));
		DataObjectModel m = service.getDataObject("table", r.getResultId(), code);
		m.setFormOptions(options);
		m.set(code + ".birth", code + "u1," + code + "u2");
		boInstanceRepository.executeControlTransfer(m);
		// Before transfer is enabled on the model, executeControlTransfer adds no label.
		assertNull(m.get(code + ".nameLabel"));
		m.setControlTransferEnabled(true);
		boInstanceRepository.executeControlTransfer(m);
		Map<String, Object> data = JacksonUtil.toMap(m.getData());
		// Several values become their names joined by commas, while the raw name field keeps
		// "m,f".
		assertEquals("Male,Female", data.get("nameLabel"));
		assertEquals("Alice,Bob", data.get("birthLabel"));
		assertEquals("m,f", data.get("name"));

		List<Map<String, Object>> rows = new ArrayList<>();
		// The second row mixes a known code with an unknown one and has no user id, so it gets
		// only "Male" and no user label.
		for (String[] v : new String[][] { { "f", code + "u2" }, { "m,x", null } }) {
			Map<String, Object> row = new HashMap<>();
			row.put("name", v[0]);
			row.put("birth", v[1]);
			rows.add(row);
		}
		Map<String, Object> response = new HashMap<>();
		// The data-template path reads the field list from display_columns, not from form options.
		response.put("display_columns", JacksonUtil.toMap(options).get("fields"));
		FormAndDataTemplateOptimizeUtil.dataTemplateControlTransfer(rows, response);
		assertEquals("Female", rows.get(0).get("nameLabel"));
		assertEquals("Bob", rows.get(0).get("birthLabel"));
		assertEquals("Male", rows.get(1).get("nameLabel"));
		assertNull(rows.get(1).get("birthLabel"));
		// an id the employee service does not know is left out of the name
		rows.get(0).put("birth", "gone," + code + "u1");
		FormAndDataTemplateOptimizeUtil.dataTemplateControlTransfer(rows, response);
		assertEquals("Alice", rows.get(0).get("birthLabel"));
		m.set(code + ".birth", code + "u2,gone");
		boInstanceRepository.executeControlTransfer(m);
		assertEquals("Bob", JacksonUtil.toMap(m.getData()).get("birthLabel"));
	}
}
