/*
 * Pretty-prints a dom4j document to a String.
 */
package com.lc.ibps.base.core.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * dom4j 工具
 */
public class Dom4jUtil {

	private Dom4jUtil() {
	}

	/**
	 * 以文档声明的编码格式化输出 XML
	 */
	public static String docToString(Document document) {
		OutputFormat format = OutputFormat.createPrettyPrint();
		// Only sets the encoding written in the XML declaration; the text goes to a StringWriter,
		// so no bytes are encoded here.
		format.setEncoding(document.getXMLEncoding());
		StringWriter out = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(out, format);
			writer.write(document);
			// Closing flushes the writer's buffer before the text is read out.
			writer.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toString();
	}
}
