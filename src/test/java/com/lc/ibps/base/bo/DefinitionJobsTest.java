/*
 * Tests the definition jobs through BoDef, the IBo services and the repositories: saving
 * definition JSON built by BoDefBuilder, generating and altering physical tables, versions,
 * reading and tree navigation, copying, moving to a category, deleting, and table and link
 * lookups. Results are checked through the services and directly in BO_DEF, BO_ATTR,
 * BO_ATTR_COLUMN, BO_DEF_REL, BO_TABLE, BO_COLUMN and information_schema. Fresh codes from
 * uniqueCode keep each test's row counts free of other tests' rows. Refusals are matched by state
 * code anywhere along the BaseException cause chain.
 */
package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.bo.model.IBoAttrColumn;
import com.lc.ibps.api.bo.model.IBoDef;
import com.lc.ibps.api.bo.service.IBoAttrColumnService;
import com.lc.ibps.api.bo.service.IBoDefService;
import com.lc.ibps.api.bo.service.IBoTableService;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.model.CheckCodeVo;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.vo.TreeVo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;

/** Definition jobs D1-D7, D11, D12 and the rules they rest on. */
class DefinitionJobsTest extends BoTestSupport {

	@Resource
	IBoDefService boDefService;
	@Resource
	IBoTableService boTableService;
	@Resource
	IBoAttrColumnService boAttrColumnService;
	@Resource
	BoTableRepository boTableRepository;
	@Resource
	BoTable boTable;

	/**
	 * Builds an attribute whose column name equals its code, for adding a column to a definition
	 * that already has tables.
	 */
	private static BoAttributePo attrPo(String code, String type, int len) {
		BoAttributePo a = new BoAttributePo();
		a.setCode(code);
		a.setName(code);
		a.setFieldName(code);
		a.setDataType(type);
		a.setAttrLength(len);
		return a;
	}

	/**
	 * The thrown exception may wrap the expected one, so the loop walks down causes while they are
	 * BaseExceptions with another state. It stops at the first match or at the last cause. If the
	 * walk ends on a cause that is not a BaseException, the cast fails and so does the test. The
	 * outer message is shown when the states differ.
	 */
	private static void assertState(StateEnum state, Executable call) {
		BaseException e = assertThrows(BaseException.class, call);
		Throwable t = e;
		while (t instanceof BaseException && ((BaseException) t).getState() != state.getCode() && t.getCause() != null) {
			t = t.getCause();
		}
		assertEquals(state.getCode(), ((BaseException) t).getState(), e.getMessage());
	}

	private int count(String sql, Object... args) {
		return jdbcTemplate.queryForObject(sql, Integer.class, args);
	}

	/**
	 * Reads column metadata for the current schema via DATABASE(); CHARACTER_MAXIMUM_LENGTH is
	 * aliased LEN, and callers compare it through Number.longValue because the driver picks the
	 * numeric type.
	 */
	private Map<String, Object> column(String table, String column) {
		return jdbcTemplate.queryForMap("SELECT DATA_TYPE, CHARACTER_MAXIMUM_LENGTH LEN, IS_NULLABLE, COLUMN_KEY, COLUMN_COMMENT"
				+ " FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? AND COLUMN_NAME = ?", table, column);
	}

	private boolean tableExists(String table) {
		return count("SELECT COUNT(1) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?", table) > 0;
	}

	private List<String> attrCodes(BoDefPo po) {
		return po.getAttrList().stream().map(BoAttributePo::getCode).collect(Collectors.toList());
	}

	@Test
	void d1CreateDefinition() {
		// A plain save writes definition rows but no tables: version 1, main Y, IS_CREATE_TABLE_
		// N. Attributes keep their JSON order, which the SN_ ordering of BO_ATTR confirms.
		String code = uniqueCode("d1"), sub = uniqueCode("d1s");
		BoDefPo built = BoDefBuilder.build(defJson(code, sub), null);
		boDef.save(built);
		BoDefPo po = (BoDefPo) boDefService.getByCode(code);
		assertEquals(Arrays.asList("id", "name", "amount", "birth"), attrCodes(po));
		assertEquals(1, po.getVersion());
		assertEquals("Y", po.getIsMain());
		assertEquals(1, po.getSubDefList().size());
		BoDefPo subPo = po.getSubDefList().get(0);
		assertEquals(sub, subPo.getCode());
		assertEquals("parentId", subPo.getFk());
		assertEquals(Arrays.asList("id", "parentId", "item"), attrCodes(subPo));
		assertEquals(Arrays.asList("id", "name", "amount", "birth"), jdbcTemplate.queryForList(
				"SELECT CODE_ FROM BO_ATTR WHERE DEF_ID_ = ? ORDER BY SN_", String.class, po.getId()));
		// Four link rows, one per main attribute; the sub-object's attributes are stored under the
		// sub definition's own ID.
		assertEquals(4, count("SELECT COUNT(1) FROM BO_ATTR_COLUMN WHERE DEF_ID_ = ?", po.getId()));
		assertEquals(1, count("SELECT COUNT(1) FROM BO_DEF_REL WHERE PARENT_ID_ = ? AND SUB_ID_ = ? AND FK_ = 'parentId' AND RELATION_ = 'one2many'",
				po.getId(), subPo.getId()));
		assertEquals(1, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ = ? AND VERSION_ = 1 AND IS_MAIN_ = 'Y' AND IS_CREATE_TABLE_ = 'N'", code));
	}

	@Test
	void d1NestedSubDefinitionsKeepTheWholePath() {
		String c = uniqueCode("d1n");
		String[] codes = { c, c + "a", c + "b", c + "c" };
		boDef.save(BoDefBuilder.build(chainJson(codes), null));
		// IDs are collected main-first, so joining them gives the expected path, for example
		// mainId.aId.bId.cId for the deepest relation.
		List<String> ids = Arrays.stream(codes).map(x -> boDefRepository.getByCode(x).getId()).collect(Collectors.toList());
		assertEquals(String.join(".", ids), jdbcTemplate.queryForObject("SELECT PATH_ FROM BO_DEF_REL WHERE SUB_ID_ = ?", String.class, ids.get(3)));
		// Generating from the main definition must reach the deepest level, t_ plus the third sub
		// code.
		boDef.genBoTable(boDefRepository.getByCode(c));
		assertTrue(tableExists("t_" + codes[3]));
	}

	@Test
	void d1RefusesExistingCodeAndSpaceInAttributeCode() {
		String code = uniqueCode("d1u");
		saveDef(code, null);
		// The duplicate is refused, and the count staying at 1 shows nothing was half-written.
		assertState(StateEnum.ERROR_FORM_BO_ALREADY_EXIST, () -> boDef.save(BoDefBuilder.build(defJson(code, null), null)));
		assertEquals(1, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ = ?", code));
		String spaced = uniqueCode("d1sp");
		// With no sub-object, defJson contains "code":"name" once, so only the main name attribute
		// gets the space.
		String json = defJson(spaced, null).replace("\"code\":\"name\"", "\"code\":\"na me\"");
		assertState(StateEnum.ERROR_FORM_BO_PROPERTY_NAME_SPACES, () -> boDef.save(BoDefBuilder.build(json, null)));
	}

	@Test
	void d2GenerateTables() {
		// The checks cover varchar length 100, number to decimal, date to datetime, the comment
		// taken from the name, and the sub table's parentid being NOT NULL and indexed (MUL).
		String code = uniqueCode("d2"), sub = uniqueCode("d2s");
		BoDefPo po = saveDef(code, sub);
		boDef.genBoTable(po);
		String main = "t_" + code, subTbl = "t_" + sub;
		assertEquals("PRI", column(main, "id").get("COLUMN_KEY"));
		assertEquals(100L, ((Number) column(main, "name").get("LEN")).longValue());
		assertEquals("name", column(main, "name").get("COLUMN_COMMENT"));
		assertEquals("decimal", column(main, "amount").get("DATA_TYPE"));
		assertEquals("datetime", column(main, "birth").get("DATA_TYPE"));
		assertEquals("NO", column(subTbl, "parentid").get("IS_NULLABLE"));
		assertEquals("MUL", column(subTbl, "parentid").get("COLUMN_KEY"));
		// Seven column rows: four for the main table and three for the sub table.
		assertEquals(2, count("SELECT COUNT(1) FROM BO_TABLE WHERE DEF_CODE_ IN (?, ?)", code, sub));
		assertEquals(7, count("SELECT COUNT(1) FROM BO_COLUMN c JOIN BO_TABLE t ON t.ID_ = c.TABLE_ID_ WHERE t.DEF_CODE_ IN (?, ?)", code, sub));
		assertEquals(1, count("SELECT COUNT(1) FROM BO_TABLE_REL r JOIN BO_TABLE t ON t.ID_ = r.PARENT_ID_ WHERE t.DEF_CODE_ = ? AND r.FK_COLUMN_ = 'parentid'", code));
		assertEquals(2, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ IN (?, ?) AND IS_CREATE_TABLE_ = 'Y'", code, sub));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_ATTR_COLUMN WHERE DEF_ID_ = ? AND TABLE_ID_ IS NULL", po.getId()));
		// The sub table's foreign key refers to the main table's id column.
		assertEquals("id", boTableRepository.convertBoTable(po).getSubTableList().get(0).getFkRelColumn().getName());

		// Re-reading, adding an attribute and saving again alters the existing table: column extra
		// appears with length 30, and all five links now carry a table ID.
		po = boDefRepository.getByCode(code);
		po.getAttrList().add(attrPo("extra", "varchar", 30));
		boDef.save(po);
		assertEquals(30L, ((Number) column(main, "extra").get("LEN")).longValue());
		assertEquals("", column(main, "name").get("COLUMN_COMMENT")); // the comment follows the (empty) description
		assertEquals(5, count("SELECT COUNT(1) FROM BO_ATTR_COLUMN WHERE DEF_ID_ = ? AND TABLE_ID_ IS NOT NULL", po.getId()));
	}

	@Test
	void d2RefusesTypeChangeAndLengthShrink() {
		// Two separate definitions, so each refusal is checked against a table no earlier change
		// touched.
		String code = uniqueCode("d2r"), code2 = uniqueCode("d2r");
		BoDefPo po = saveDefWithTables(code, null), po2 = saveDefWithTables(code2, null);
		po.getAttr("name").setAttrLength(50);
		// Shrinking name from 100 to 50 is refused and the column keeps length 100.
		assertState(StateEnum.ERROR_FIELD_MODIFY_CANNOT_LENGTH_SMALL, () -> boDef.save(po));
		assertEquals(100L, ((Number) column("t_" + code, "name").get("LEN")).longValue());
		po2.getAttr("birth").setDataType("varchar");
		po2.getAttr("birth").setAttrLength(20);
		// Changing birth from date to varchar is refused and the column stays datetime.
		assertState(StateEnum.ERROR_FORM_BO_CACHE_FIELD_TYPE, () -> boDef.save(po2));
		assertEquals("datetime", column("t_" + code2, "birth").get("DATA_TYPE"));
	}

	@Test
	void d3Versions() {
		String code = uniqueCode("d3"), sub = uniqueCode("d3s");
		BoDefPo v1 = saveDefWithTables(code, sub);
		BoDefPo po = boDefRepository.getByCode(code);
		// saveType "deploy" saves as a new version: version 2 with a new ID becomes main, and
		// version 1 is marked IS_MAIN_ N.
		po.setSaveType("deploy");
		boDef.save(po);
		BoDefPo v2 = (BoDefPo) boDefService.getByCode(code);
		assertEquals(2, v2.getVersion());
		assertNotEquals(v1.getId(), v2.getId());
		assertEquals(v1.getId(), boDefService.getByCode(code, 1).getId());
		assertEquals(v2.getId(), boDefService.getByCode(code, 2).getId());
		((BoDefPo) boDefService.getByCode(code, 1)).getAttrList().clear();
		assertEquals(4, ((BoDefPo) boDefService.getByCode(code, 1)).getAttrList().size());
		assertEquals("N", jdbcTemplate.queryForObject("SELECT IS_MAIN_ FROM BO_DEF WHERE ID_ = ?", String.class, v1.getId()));
		assertEquals(2, boDefRepository.getVersionCountCode(code));
		// setMainVersion switches main back to version 1 and leaves exactly one main row for the
		// code.
		boDef.setMainVersion(v1.getId());
		assertEquals(v1.getId(), boDefService.getByCode(code).getId());
		assertEquals(1, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ = ? AND IS_MAIN_ = 'Y'", code));
	}

	@Test
	void d4ReadAndNavigate() {
		String code = uniqueCode("d4"), sub = uniqueCode("d4s");
		BoDefPo po = saveDefWithTables(code, sub);
		String subId = po.getSubDefList().get(0).getId();
		assertEquals(code, boDefService.getById(po.getId()).getCode());
		assertEquals(4, ((BoDefPo) boDefService.load(code, null)).getAttrList().size());
		// An unknown version string still loads the main definition.
		assertEquals(po.getId(), boDefService.load(code, "unknown").getId());
		assertEquals(Collections.singletonList(po.getId()), ids(boDefService.findParents(subId)));
		assertEquals(Collections.singletonList(po.getId()), ids(boDefService.findParentsWithVersion(subId)));
		assertEquals(Collections.singletonList(subId), ids(boDefService.findSub(po.getId())));
		assertEquals(Collections.singletonList(subId), ids(boDefService.findSubWithVersion(po.getId())));
		assertEquals(1, boDefRepository.findByCode(code).size());
		// findById with "sub" given the sub ID returns the main definition, and with "up" given
		// the main ID returns the sub definition.
		assertEquals(po.getId(), boDefRepository.findById(subId, "sub").get(0).getId());
		assertEquals(subId, boDefRepository.findById(po.getId(), "up").get(0).getId());
		CheckCodeVo vo = new CheckCodeVo();
		vo.setBoCode(code);
		CheckCodeVo subVo = new CheckCodeVo();
		subVo.setBoCode(uniqueCode("none"));
		vo.setSubCheckCodeVoList(Collections.singletonList(subVo));
		// isExistsOfMap answers for the code and each nested sub code: true for the saved code,
		// false for the unused one.
		Map<String, Boolean> exists = boDefRepository.isExistsOfMap(vo);
		assertTrue(exists.get(code));
		assertFalse(exists.get(subVo.getBoCode()));
		String formId = uniqueCode("form");
		// A form row is inserted directly to tie a form ID to the code; getByFormId returns the
		// main definition with its table name filled in.
		jdbcTemplate.update("INSERT INTO FORM_DEF (ID_, BO_CODE_) VALUES (?, ?)", formId, code);
		BoDefPo byForm = boDefRepository.getByFormId(formId);
		assertEquals(po.getId(), byForm.getId());
		assertEquals("t_" + code, byForm.getTblName());
		assertEquals(1, BoDefBuilder.buildList(boDefRepository.findByCode(code)).get(0).getVersionCount());
		// The tree is flat: a table node, four field nodes, a subTable node, then three subField
		// nodes. The subTable node at index 5 has the main definition as its parent.
		List<TreeVo> tree = BoDefBuilder.buildBoTree(po, "0");
		assertEquals(Arrays.asList("table", "field", "field", "field", "field", "subTable", "subField", "subField", "subField"),
				tree.stream().map(TreeVo::getType).collect(Collectors.toList()));
		assertEquals(po.getId(), tree.get(5).getParentId());
		// An empty ID and an unknown ID both give empty lists from all four finders, not null or
		// an exception.
		for (String none : new String[] { "", uniqueCode("none") }) {
			assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(boDefService.findParents(none).size(), boDefService.findParentsWithVersion(none).size(),
					boDefService.findSub(none).size(), boDefService.findSubWithVersion(none).size()));
		}
	}

	private static List<String> ids(List<IBoDef> defs) {
		return defs.stream().map(IBoDef::getId).collect(Collectors.toList());
	}

	@Test
	void d5CopyDefinition() {
		String code = uniqueCode("d5");
		BoDefPo po = saveDef(code, null);
		// Copying by ID array makes a new code made of the old one, an underscore and a suffix;
		// "\\_" escapes the underscore in LIKE so it matches a literal underscore.
		boDef.copy(new String[] { po.getId() }, false, "u1");
		List<String> copies = jdbcTemplate.queryForList("SELECT ID_ FROM BO_DEF WHERE CODE_ LIKE ? AND CODE_ <> ?", String.class, code + "\\_%", code);
		assertEquals(1, copies.size());
		assertEquals(4, ((BoDefPo) boDefService.getById(copies.get(0))).getAttrList().size());
		String target = uniqueCode("d5c");
		// Copying to an explicit target code keeps the attribute order, sets the creator to u1 and
		// creates four links, and leaves the source's four attributes in place.
		boDef.copy(po.getId(), target, "copy", false, "u1");
		BoDefPo copy = (BoDefPo) boDefService.getByCode(target);
		assertEquals(Arrays.asList("id", "name", "amount", "birth"), attrCodes(copy));
		assertEquals("u1", copy.getCreateBy());
		assertEquals(4, count("SELECT COUNT(1) FROM BO_ATTR_COLUMN WHERE DEF_ID_ = ?", copy.getId()));
		assertEquals(4, count("SELECT COUNT(1) FROM BO_ATTR WHERE DEF_ID_ = ?", po.getId()));
	}

	@Test
	void d5CopyRefusesExternalDefinitionAndExistingCode() {
		String code = uniqueCode("d5r");
		BoDefPo po = saveDef(code, null);
		// Copying onto an existing code is refused, and an external (boType "out") definition is
		// refused by both copy forms.
		assertState(StateEnum.ERROR_FORM_BO_ALREADY_EXIST, () -> boDef.copy(po.getId(), code, "x", false, "u1"));
		BoDefPo out = saveOut();
		assertState(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY, () -> boDef.copy(new String[] { out.getId() }, false, "u1"));
		assertState(StateEnum.ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY, () -> boDef.copy(out.getId(), uniqueCode("x"), "x", false, "u1"));
	}

	private BoDefPo saveOut() {
		String code = uniqueCode("out"), table = "ext_" + code;
		// Creates the external table itself, then points the definition at it through tblName with
		// boType "out".
		jdbcTemplate.execute("CREATE TABLE " + table + " (id varchar(64) NOT NULL PRIMARY KEY, title varchar(50))");
		String json = "[{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"pk\":\"id\",\"boType\":\"out\",\"tblName\":\"" + table
				+ "\",\"attrs\":[" + attr("id", "varchar", 64) + "," + attr("title", "varchar", 50) + "]}]";
		boDef.save(BoDefBuilder.build(json, null));
		return boDefRepository.getByCode(code);
	}

	@Test
	void d6MoveToCategory() {
		BoDefPo a = saveDef(uniqueCode("d6"), null), b = saveDef(uniqueCode("d6"), null);
		// Reading a before the move makes the later check cover a definition that had already been
		// loaded.
		boDefService.getById(a.getId());
		boDef.updateDefineType("type9", Arrays.asList(a.getId(), b.getId()));
		assertEquals("type9", ((BoDefPo) boDefService.getById(a.getId())).getTypeId());
		assertEquals(2, count("SELECT COUNT(1) FROM BO_DEF WHERE ID_ IN (?, ?) AND TYPE_ID_ = 'type9'", a.getId(), b.getId()));
	}

	@Test
	void d7DeleteDefinitions() {
		String code = uniqueCode("d7"), sub = uniqueCode("d7s");
		BoDefPo v1 = saveDefWithTables(code, sub);
		BoDefPo po = boDefRepository.getByCode(code);
		po.setSaveType("deploy");
		boDef.save(po);
		BoDefPo v2 = boDefRepository.getByCode(code);
		// "single" removes only version 1 together with its attributes, links and relations;
		// version 2 stays main and the physical table remains.
		boDef.deleteByIds("single", false, v1.getId());
		assertEquals(1, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ = ?", code));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_ATTR WHERE DEF_ID_ = ?", v1.getId()));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_ATTR_COLUMN WHERE DEF_ID_ = ?", v1.getId()));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_DEF_REL WHERE PARENT_ID_ = ?", v1.getId()));
		assertNull(boDefService.getByCode(code, 1));
		assertEquals(v2.getId(), boDefService.getByCode(code).getId());
		assertTrue(tableExists("t_" + code));

		// "all" with true removes every remaining version, the BO_TABLE rows and the physical
		// table.
		boDef.deleteByIds("all", true, v2.getId());
		assertEquals(0, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ = ?", code));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_ATTR WHERE DEF_ID_ = ?", v2.getId()));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_ATTR_COLUMN WHERE DEF_ID_ = ?", v2.getId()));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_DEF_REL WHERE PARENT_ID_ = ?", v2.getId()));
		assertEquals(0, count("SELECT COUNT(1) FROM BO_TABLE WHERE DEF_CODE_ = ?", code));
		assertFalse(tableExists("t_" + code));
		assertNull(boDefService.getByCode(code));
	}

	@Test
	void d7RefusesDroppingExternalAndSystemTables() {
		BoDefPo out = saveOut();
		BoTablePo ext = boTableRepository.getByDefCode(out.getCode());
		assertEquals("Y", ext.getIsExternal());
		// The external table is refused by both delete calls and still exists afterwards.
		assertState(StateEnum.ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE, () -> boTable.deletePhysicalTable(ext.getId()));
		assertState(StateEnum.ERROR_FORM_BO_EXTERNAL_DATASOURCE_DELETION_PHYSICAL_TABLE, () -> boTable.deleteWithPhysicalTable(ext.getId()));
		assertTrue(tableExists(ext.getName()));
		String code = uniqueCode("d7sys");
		// With the prefix property set, the generated table is named ibps_ plus the code and is
		// refused as a system table; finally clears the property for other tests.
		System.setProperty("business.table.profix", "IBPS_");
		try {
			saveDefWithTables(code, null);
		} finally {
			System.clearProperty("business.table.profix");
		}
		BoTablePo sys = boTableRepository.getByDefCode(code);
		assertEquals("ibps_" + code, sys.getName());
		assertState(StateEnum.ERROR_FORM_BO_SYSTEM_TABLE_DELETED, () -> boTable.deletePhysicalTable(sys.getId()));
		assertState(StateEnum.ERROR_FORM_BO_SYSTEM_TABLE_DELETED, () -> boTable.deleteWithPhysicalTable(sys.getId()));
		assertTrue(tableExists(sys.getName()));
		assertNotNull(boTableRepository.getByDefCode(code));
	}

	@Test
	void d11KeepRelations() {
		String code = uniqueCode("d11"), sub = uniqueCode("d11s");
		BoDefPo po = saveDef(code, sub);
		assertFalse(tableExists("t_" + code));
		// keepRelation given only the sub ID creates both the main and the sub table and marks
		// both definitions as created.
		boDef.keepRelation(new String[] { po.getSubDefList().get(0).getId() });
		assertTrue(tableExists("t_" + code));
		assertTrue(tableExists("t_" + sub));
		assertEquals(2, count("SELECT COUNT(1) FROM BO_DEF WHERE CODE_ IN (?, ?) AND IS_CREATE_TABLE_ = 'Y'", code, sub));
	}

	@Test
	void d12TableAndLinkServices() {
		String code = uniqueCode("d12"), sub = uniqueCode("d12s");
		BoDefPo po = saveDefWithTables(code, sub);
		// Version 1 of the table has four columns and one sub table, and each attribute link
		// points at that table's ID.
		BoTablePo table = (BoTablePo) boTableService.getByDefCode(code, 1);
		assertEquals("t_" + code, table.getName());
		assertEquals(4, table.getColumnList().size());
		assertEquals(1, table.getSubTableList().size());
		assertEquals("t_" + sub, table.getSubTableList().get(0).getName());
		assertTrue(boTableRepository.findByMainBodef().stream().anyMatch(t -> ("t_" + code).equals(t.getName())));
		List<IBoAttrColumn> links = boAttrColumnService.findByDefId(po.getId());
		assertEquals(4, links.size());
		IBoAttrColumn link = boAttrColumnService.getByDefIdAttrCode(po.getId(), "amount");
		assertEquals("amount", link.getFieldName());
		assertEquals(table.getId(), link.getTableId());
	}

	@Test
	void d12RefusesEmptyIdAndAttributeCode() {
		// An empty or null definition ID and an empty attribute code are refused with their own
		// states.
		assertState(StateEnum.ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL, () -> boAttrColumnService.findByDefId(""));
		assertState(StateEnum.ERROR_FORM_BO_OBJECT_DEFINITION_ID_NULL, () -> boAttrColumnService.getByDefIdAttrCode(null, "amount"));
		assertState(StateEnum.ERROR_FORM_BO_OBJECT_ATTRIBUTE_CODE_NULL, () -> boAttrColumnService.getByDefIdAttrCode("1", ""));
	}
}
