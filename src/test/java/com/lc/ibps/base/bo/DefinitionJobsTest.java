package com.lc.ibps.base.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * Definition jobs of the module (D1-D7, D11, D12).
 */
class DefinitionJobsTest extends BoTestSupport {

	@Test
	void d1CreateDefinition() {
		String code = uniqueCode("d1"), sub = uniqueCode("d1s");
		BoDefPo po = saveDefWithTables(code, sub);
		assertNotNull(po);
		assertEquals(1, po.getSubDefList().size());
	}
}
