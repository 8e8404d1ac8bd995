/*
 * Turns XML text into JAXB-bound objects.
 */
package com.lc.ibps.base.core.util;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * JAXB 工具
 */
public class JAXBUtil {

	private JAXBUtil() {
	}

	public static Object unmarshall(String xml, Class<?>... classesToBeBound) throws JAXBException {
		// A new JAXBContext is built per call; the result is the root object, which the caller
		// casts.
		return JAXBContext.newInstance(classesToBeBound).createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
