package com.lc.ibps.base.bo;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import com.lc.ibps.base.bo.config.BoConfiguration;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;

/**
 * Base of the module's tests: starts the module through its configuration class and builds definitions
 * with unique codes (a main object with a one-to-many sub-object).
 */
@SpringJUnitConfig(BoConfiguration.class)
public abstract class BoTestSupport {

	private static final AtomicInteger SEQ = new AtomicInteger();

	@Resource
	protected BoDef boDef;
	@Resource
	protected BoDefRepository boDefRepository;
	@Resource
	protected JdbcTemplate jdbcTemplate;

	/** A code not used before in this run. */
	protected static String uniqueCode(String prefix) {
		return prefix + Long.toString(System.currentTimeMillis() % 1000000000L, 36) + SEQ.incrementAndGet();
	}

	/** Definition JSON (the array form BoDefBuilder takes): main object code with attributes, and a one-to-many sub-object subCode. */
	protected static String defJson(String code, String subCode) {
		String sub = subCode == null ? "" : ",\"subBoDefs\":[{\"code\":\"" + subCode + "\",\"name\":\"" + subCode
				+ "\",\"pk\":\"id\",\"fk\":\"parentId\",\"fromAttr\":\"id\",\"relation\":\"one2many\",\"attrs\":["
				+ attr("id", "varchar", 64) + "," + attr("parentId", "varchar", 64) + "," + attr("item", "varchar", 50) + "]}]";
		return "[{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"pk\":\"id\",\"boType\":\"object\",\"attrs\":["
				+ attr("id", "varchar", 64) + "," + attr("name", "varchar", 100) + "," + attr("amount", "number", 10) + ","
				+ attr("birth", "date", 0) + "]" + sub + "}]";
	}

	/** Definition JSON of a chain: each code after the first is a one-to-many sub-object of the one before, keyed by its own attribute k<level>. */
	protected static String chainJson(String... codes) {
		String json = "";
		for (int i = codes.length - 1; i > 0; i--) {
			json = "{\"code\":\"" + codes[i] + "\",\"name\":\"" + codes[i] + "\",\"pk\":\"k" + i + "\",\"fk\":\"parentId\",\"fromAttr\":\""
					+ (i == 1 ? "id" : "k" + (i - 1)) + "\",\"relation\":\"one2many\",\"attrs\":[" + attr("k" + i, "varchar", 64) + ","
					+ attr("parentId", "varchar", 64) + "," + attr("item", "varchar", 50) + "]" + (json.isEmpty() ? "" : ",\"subBoDefs\":[" + json + "]") + "}";
		}
		return "[{\"code\":\"" + codes[0] + "\",\"name\":\"" + codes[0] + "\",\"pk\":\"id\",\"boType\":\"object\",\"attrs\":["
				+ attr("id", "varchar", 64) + "," + attr("name", "varchar", 50) + "],\"subBoDefs\":[" + json + "]}]";
	}

	protected static String attr(String code, String dataType, int length) {
		return attr(code, code, dataType, length);
	}

	/** Attribute JSON whose column (fieldName) is named apart from its code. */
	protected static String attr(String code, String fieldName, String dataType, int length) {
		return "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"fieldName\":\"" + fieldName + "\",\"dataType\":\""
				+ dataType + "\",\"attrLength\":" + length + "}";
	}

	/** Builds and saves a new definition (version 1, main) and returns it as stored. */
	protected BoDefPo saveDef(String code, String subCode) {
		BoDefPo po = BoDefBuilder.build(defJson(code, subCode), null);
		boDef.save(po);
		return boDefRepository.getByCode(code);
	}

	/** Saves a new definition and generates its physical tables. */
	protected BoDefPo saveDefWithTables(String code, String subCode) {
		BoDefPo po = saveDef(code, subCode);
		boDef.genBoTable(po);
		return boDefRepository.getByCode(code);
	}
}
