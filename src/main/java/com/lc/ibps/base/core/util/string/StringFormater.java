/*
 * Fills the numbered placeholders {0}, {1} and so on in a template by plain text replacement.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 以参数替换模板中的 {0}、{1} 等占位符
 */
public class StringFormater {

	private StringFormater() {
	}

	public static String formatStr(String template, Object... args) {
		// A null template, or a null varargs array, returns the template unchanged.
		if (template == null || args == null) {
			return template;
		}
		String result = template;
		for (int i = 0; i < args.length; i++) {
			// Every occurrence of a placeholder is replaced, and a null argument becomes the text
			// null; formatStr("{0}-{1}-{0}", "a", 2) gives a-2-a.
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
