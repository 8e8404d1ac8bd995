/*
 * Runs one order through the module from a plain Spring context built from BoConfiguration, with
 * no test framework. It saves a definition and its order-line sub-definition from JSON, then
 * reloads the definition by code and generates its tables. It then saves, reads back and removes
 * one order with two lines in the "table" mode, and finally deletes both definitions.
 */
package com.lc.ibps.base.bo.example;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.lc.ibps.base.bo.config.BoConfiguration;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.builder.BoDefBuilder;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.service.impl.DefaultBoInstanceService;

/**
 * Example: starts the module, creates an order definition with an order-line sub-definition, generates
 * their tables, saves one order with two lines, reads it back, prints it and removes it.
 */
public class BoExample {

	public static void main(String[] args) {
		// A base-36 timestamp suffix gives each run its own definition codes and table names.
		String code = "order" + Long.toString(System.currentTimeMillis(), 36), lines = code + "line";
		// Try-with-resources closes the context when the example finishes.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(BoConfiguration.class)) {
			BoDef boDef = context.getBean(BoDef.class);
			BoDefRepository boDefRepository = context.getBean(BoDefRepository.class);
			DefaultBoInstanceService service = context.getBean(DefaultBoInstanceService.class);

			String json = "[{\"code\":\"" + code + "\",\"name\":\"Order\",\"pk\":\"id\",\"boType\":\"object\",\"attrs\":["
					+ attr("id", "varchar", 64) + "," + attr("customer", "varchar", 100) + "," + attr("total", "number", 10)
					+ "],\"subBoDefs\":[{\"code\":\"" + lines + "\",\"name\":\"Order line\",\"pk\":\"id\",\"fk\":\"orderId\","
					+ "\"fromAttr\":\"id\",\"relation\":\"one2many\",\"attrs\":[" + attr("id", "varchar", 64) + ","
					+ attr("orderId", "varchar", 64) + "," + attr("product", "varchar", 100) + "]}]}]";
			boDef.save(BoDefBuilder.build(json, null));
			// The definition is reloaded by code to get the stored copy with its ids, which table
			// generation and the final delete need.
			BoDefPo def = boDefRepository.getByCode(code);
			boDef.genBoTable(def);

			// Line items are nested under the sub-definition's code, and the JSON gives no id or
			// orderId for them.
			DataObjectModel order = service.createDataObject(code, "{\"customer\":\"Ada\",\"total\":42,\"" + lines
					+ "\":[{\"product\":\"pen\"},{\"product\":\"ink\"}]}");
			String key = service.save("table", order).getResultId();
			System.out.println("saved " + code + " " + key);
			System.out.println("read  " + service.getDataObject("table", key, code, 1).getData());

			service.removeDataObject("table", code, 1, new String[] { key });
			System.out.println("removed, now empty: " + service.getDataObject("table", key, code, 1).isEmpty());
			// The sub-definition's id is passed before the parent definition's id.
			boDef.deleteByIds("all", true, def.getSubDefList().get(0).getId(), def.getId());
		}
	}

	/**
	 * Uses the attribute code as its name and field name as well, so each column is named after
	 * its code.
	 */
	private static String attr(String code, String dataType, int length) {
		return "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"fieldName\":\"" + code + "\",\"dataType\":\"" + dataType
				+ "\",\"attrLength\":" + length + "}";
	}
}
