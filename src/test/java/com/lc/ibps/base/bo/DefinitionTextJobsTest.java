/*
 * Checks three jobs against the test database: definitions laid over tables that already exist,
 * definitions written to and read back from text, and definitions exported to and imported from
 * directories of files. Each test builds definitions from JSON with BoDefBuilder and saves them
 * through boDef. It then checks the stored result through boDefRepository or through direct SQL on
 * the BO_TABLE, BO_COLUMN, BO_ATTR_COLUMN and BO_DEF_REL metadata tables. The fields and attrs
 * helpers flatten a definition tree into ordered string lists, so a round trip can be checked with
 * a single list comparison.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.builder.BoTableBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * Definitions over existing tables, as text, exported and imported (D8-D10).
 */
class DefinitionTextJobsTest extends BoTestSupport {

	@Resource
	private BoTable boTable;

	/** A definition with options, attributes and a sub-definition, saved and read back. */
	private BoDefPo saveRich(String code, String sub) {
		// Splices a description and an options map into the definition JSON from defJson; if that
		// exact boType text is absent, the replace does nothing and the definition is saved
		// without them.
		BoDefPo po = BoDefBuilder.build(defJson(code, sub).replace("\"boType\":\"object\"",
				"\"boType\":\"object\",\"desc\":\"d\",\"options\":{\"k\":\"v\"}"), null);
		boDef.save(po);
		// Reads the definition back by code, so the caller gets stored ids and the loaded
		// sub-definition list rather than the built object.
		return boDefRepository.getByCode(code);
	}

	private static List<String> attrs(BoDefPo po) {
		// Gives one pipe-joined string per attribute, for example "id|id|varchar|64|0|Y|N"; length
		// and precision are joined through string concatenation, so a null prints as "null" and
		// does not throw.
		return po.getAttrList().stream().map(a -> String.join("|", a.getCode(), a.getName(), a.getDataType(),
				"" + a.getAttrLength(), "" + a.getPrecision(), a.getIsNull(), a.getIsIndex())).collect(Collectors.toList());
	}

	/** The fields every text form carries, of a definition and of its sub-definitions. */
	private static List<String> fields(BoDefPo po) {
		// Options are compared through String.valueOf with spaces removed, so serialisers that
		// space the map differently still match; null options become "null".
		List<String> values = new ArrayList<>(Arrays.asList(po.getCode(), po.getName(), po.getDesc(), po.getBoType(),
				po.getPk(), po.getIsCreateTable(), String.valueOf(po.getOptions()).replace(" ", "")));
		values.addAll(attrs(po));
		// Recurses depth first, parent before its subs, so the list order is fixed for a whole
		// tree.
		po.getSubDefList().forEach(s -> values.addAll(fields(s)));
		return values;
	}

	private List<Map<String, Object>> rows(String sql, Object... args) {
		return jdbcTemplate.queryForList(sql, args);
	}

	private List<String> columns(String tableId) {
		// Each row becomes its values in select-list order, for example "[id_, id, 64]"; ordering
		// by NAME_ makes the list independent of insert order.
		return rows("SELECT NAME_, COMMENT_, CHAR_LEN_ FROM BO_COLUMN WHERE TABLE_ID_=? ORDER BY NAME_", tableId).stream()
				.map(r -> r.values().toString()).collect(Collectors.toList());
	}

	private static String column(String code, String dataType, int length) {
		// The second argument to attr is the column name, so column("id", ...) maps to column id_,
		// as the BO_COLUMN checks in d8 show.
		return attr(code, code + "_", dataType, length);
	}

	private static String desc(String tbl, String nameCol) {
		// A one-table description whose name column is passed in, so a test can vary that column's
		// label and length between builds.
		return "[{\"tableName\":\"" + tbl + "\",\"tableDesc\":\"ext\",\"pk\":\"id_\",\"attrs\":["
				+ "{\"code\":\"id_\",\"name\":\"id\",\"dataType\":\"varchar\",\"attrLength\":64}," + nameCol
				+ ",{\"code\":\"amount_\",\"name\":\"amount\",\"dataType\":\"number\",\"attrLength\":10,\"precision\":2}]}]";
	}

	@Test
	void d8DefinitionsOverExistingTables() {
		String tbl = uniqueCode("ext_"), code = uniqueCode("d8");
		// The physical table is created first; the definitions below only describe it.
		jdbcTemplate.execute("CREATE TABLE " + tbl + " (id_ VARCHAR(64) PRIMARY KEY, name_ VARCHAR(100), amount_ DECIMAL(10,2))");
		// Counts physical columns, to show that saving over an existing table changes no DDL.
		String colCount = "SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA=DATABASE() AND TABLE_NAME=?";
		// an external definition: table metadata marked external, no DDL
		boDef.save(BoDefBuilder.build("[{\"code\":\"" + code + "\",\"name\":\"o\",\"boType\":\"out\",\"tblName\":\"" + tbl
				+ "\",\"pk\":\"id\",\"attrs\":[" + column("id", "varchar", 64) + "," + column("name", "varchar", 100) + ","
				+ column("amount", "number", 10) + "]}]", null));
		BoDefPo out = boDefRepository.getByCode(code);
		assertEquals("out", out.getBoType());
		Map<String, Object> t = rows("SELECT * FROM BO_TABLE WHERE DEF_CODE_=?", code).get(0);
		assertEquals(Arrays.asList(tbl, "Y", "id_"), Arrays.asList(t.get("NAME_"), t.get("IS_EXTERNAL_"), t.get("PK_COLUMN_")));
		// The varchar columns keep their lengths, while the number column is recorded with a
		// character length of 0.
		assertEquals(Arrays.asList("[amount_, amount, 0]", "[id_, id, 64]", "[name_, name, 100]"), columns((String) t.get("ID_")));
		assertEquals(3, jdbcTemplate.queryForObject(colCount, Integer.class, tbl));
		// No generated table t_<code> exists, so the save of the external definition ran no
		// CREATE.
		assertEquals(0, jdbcTemplate.queryForObject(colCount, Integer.class, "t_" + code));

		// a definition and its table metadata built from the table description
		String name = "{\"code\":\"name_\",\"name\":\"name\",\"dataType\":\"varchar\",\"attrLength\":100}";
		// buildFromDB takes the code from tableName and drops the trailing underscore from column
		// codes, so "id_" becomes attribute and pk "id".
		BoDefPo fromDb = BoDefBuilder.buildFromDB(desc(tbl, name), null);
		assertEquals(Arrays.asList(tbl, "id"), Arrays.asList(fromDb.getCode(), fromDb.getPk()));
		assertEquals(Arrays.asList("id|id|varchar|64|0|Y|N", "name|name|varchar|100|0|Y|N", "amount|amount|number|10|2|Y|N"),
				attrs(fromDb));
		boDef.save(fromDb);
		String defId = boDefRepository.getByCode(tbl).getId();
		BoTablePo table = BoTableBuilder.buildFromDB(desc(tbl, name));
		// The definition id is set on each column before saveFromDB, so the attribute-column links
		// it writes carry that id, which the BO_ATTR_COLUMN query looks up.
		table.getBoColumnList().forEach(c -> c.setDefId(defId));
		boTable.saveFromDB(table);
		assertEquals(Arrays.asList(tbl, tbl, "Y", "id_"), new ArrayList<>(rows(
				"SELECT NAME_, DEF_CODE_, IS_EXTERNAL_, PK_COLUMN_ FROM BO_TABLE WHERE ID_=?", table.getId()).get(0).values()));
		assertEquals(Arrays.asList("[amount_, amount, 0]", "[id_, id, 64]", "[name_, name, 100]"), columns(table.getId()));
		// Three links, one per column, all pointing at the table just saved.
		assertEquals(Collections.nCopies(3, table.getId()), jdbcTemplate.queryForList(
				"SELECT TABLE_ID_ FROM BO_ATTR_COLUMN WHERE DEF_ID_=?", String.class, defId));

		// the table changes: refresh the external definition and its table metadata
		jdbcTemplate.execute("ALTER TABLE " + tbl + " MODIFY name_ VARCHAR(120)");
		Map<String, Table> tableMap = new HashMap<>();
		// The map is keyed by the id of the external definition; the new description widens name
		// to 120 and relabels it "Full name".
		tableMap.put(out.getId(), BoTableBuilder.buildFromDB(desc(tbl, name.replace("100", "120").replace("\"name\",", "\"Full name\","))));
		// updateFromTable changes out in place, so the second attribute now shows the new label
		// and length.
		BoDefBuilder.updateFromTable(out, tableMap);
		assertEquals("name|Full name|varchar|120|0|Y|N", attrs(out).get(1));
		// sync rewrites the BO_COLUMN rows of the first table row t; the physical column count
		// stays at 3.
		boTable.sync(out);
		assertEquals(Arrays.asList("[amount_, amount, 0]", "[id_, id, 64]", "[name_, Full name, 120]"),
				columns((String) t.get("ID_")));
		assertEquals(3, jdbcTemplate.queryForObject(colCount, Integer.class, tbl));
	}

	@Test
	void d9DefinitionsAsText() {
		BoDefPo po = saveRich(uniqueCode("d9"), uniqueCode("d9s"));
		for (DataFormat f : new DataFormat[] { DataFormat.XML, DataFormat.JACKSON }) {
			BoDefPo back = boDefRepository.parse(boDefRepository.load(po, f), f);
			assertEquals(fields(po), fields(back), f.value());
			// Foreign key, source attribute and relation of the sub are compared only for the
			// Jackson form.
			if (f != DataFormat.XML) {
				BoDefPo s = po.getSubDefList().get(0), bs = back.getSubDefList().get(0);
				assertEquals(Arrays.asList(s.getFk(), s.getFromAttr(), s.getRelation()),
						Arrays.asList(bs.getFk(), bs.getFromAttr(), bs.getRelation()));
			}
		}
	}

	@Test
	void d10ExportAndImport(@TempDir Path dir) throws Exception {
		String code = uniqueCode("d10"), sub = uniqueCode("d10s");
		BoDefPo po = saveRich(code, sub);
		String subId = po.getSubDefList().get(0).getId();
		// Exporting by a list of ids writes one file named boDef_ followed by 17 digits and .xml.
		boDefRepository.exportBo(Collections.singletonList(po.getId()), dir.resolve("out").toString());
		File[] files = dir.resolve("out").toFile().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("boDef_\\d{17}\\.xml"), files[0].getName());
		String xml = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		// the id:parentIds:subIds form holds the parent, the sub and their relation
		boDefRepository.exportBo(Collections.singletonList(subId + ":" + po.getId() + ":"), dir.resolve("up").toString());
		String up = new String(Files.readAllBytes(dir.resolve("up").toFile().listFiles()[0].toPath()), "UTF-8");
		assertTrue(up.contains("code=\"" + code + "\"") && up.contains("code=\"" + sub + "\"")
				&& up.contains("path=\"" + code + "." + sub + "\""), up);

		String code2 = uniqueCode("d10i"), sub2 = uniqueCode("d10j");
		// The file sits two levels down, so import must search subdirectories of the given
		// directory.
		Path in = Files.createDirectories(dir.resolve("in/a/b"));
		// The sub code is replaced first, so that any occurrence of code inside the sub code is
		// already gone and cannot be split.
		Files.write(in.resolve("defs.xml"), xml.replace(sub, sub2).replace(code, code2).getBytes("UTF-8"));
		boDef.importBo(dir.resolve("in").toString());
		BoDefPo imp = boDefRepository.getByCode(code2);
		// Fresh codes import as version 1 and as the main version.
		assertEquals(Arrays.asList(1, "Y"), Arrays.asList(imp.getVersion(), imp.getIsMain()));
		assertEquals(fields(po).toString().replace(sub, sub2).replace(code, code2), fields(imp).toString());
		BoDefPo impSub = imp.getSubDefList().get(0);
		assertEquals(Arrays.asList("parentId", "id", "one2many"),
				Arrays.asList(impSub.getFk(), impSub.getFromAttr(), impSub.getRelation()));
		// The relation row stores the parent id and a path of parent id, then a dot, then sub id.
		assertEquals(Arrays.asList(imp.getId(), imp.getId() + "." + impSub.getId()), new ArrayList<>(rows(
				"SELECT PARENT_ID_, PATH_ FROM BO_DEF_REL WHERE SUB_ID_=?", impSub.getId()).get(0).values()));
		// FIELD fixes the order of the query to the order of the attributes that defJson declares.
		assertEquals(Arrays.asList("id", "name", "amount", "birth"), jdbcTemplate.queryForList(
				"SELECT ATTR_CODE_ FROM BO_ATTR_COLUMN WHERE DEF_ID_=? ORDER BY FIELD(ATTR_CODE_,'id','name','amount','birth')",
				String.class, imp.getId()));
		// imported again over the same codes: new main versions
		boDef.importBo(dir.resolve("out").toString());
		BoDefPo v2 = boDefRepository.getByCode(code);
		assertEquals(Arrays.asList(2, "Y", "N"), Arrays.asList(v2.getVersion(), v2.getIsMain(), boDefRepository.getByCode(code, 1).getIsMain()));
		assertEquals(fields(po), fields(v2));
		// a refused import leaves the unique-code check in force
		Files.write(Files.createDirectories(dir.resolve("bad")).resolve("defs.xml"), xml.replace("code=\"name\"", "code=\"na me\"").getBytes("UTF-8"));
		refused(StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES, () -> boDef.importBo(dir.resolve("bad").toString()));
		// After that failed import, saving a new definition under the existing code is still
		// refused as a duplicate.
		refused(StateEnum.ERROR_FORM_BO_ALREADY_EXIST, () -> boDef.save(BoDefBuilder.build(defJson(code, null), null)));
	}

	private static void refused(StateEnum state, Executable call) {
		// Compares the state code that the BaseException carries with the code of the expected
		// StateEnum.
		assertEquals(state.getCode(), assertThrows(BaseException.class, call).getState());
	}

	@Test
	void textRefusals(@TempDir Path dir) throws Exception {
		// Truncated XML fails with the parsing state, both when parsed directly and when it is
		// found in an import directory.
		refused(StateEnum.ERROR_FORM_PARSING_BUSINESS_XML, () -> boDefRepository.parse("<tns:bodef><mainbodef", DataFormat.XML));
		Files.write(dir.resolve("defs.xml"), "<bodefs".getBytes());
		refused(StateEnum.ERROR_FORM_PARSING_BUSINESS_XML, () -> boDef.importBo(dir.toString()));
		Files.delete(dir.resolve("defs.xml"));
		// With the XML file deleted, the only file left is a .txt file in a subdirectory, which
		// fails with the data-format state.
		Files.write(Files.createDirectories(dir.resolve("sub")).resolve("defs.txt"), "x".getBytes());
		refused(StateEnum.ERROR_FORM_BO_DATA_FORMAT, () -> boDef.importBo(dir.toString()));
	}
}
