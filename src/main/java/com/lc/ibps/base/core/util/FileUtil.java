/*
 * Thin wrappers over hutool FileUtil for UTF-8 text.
 */
package com.lc.ibps.base.core.util;

/**
 * 文件读写（UTF-8）
 */
public class FileUtil {

	private FileUtil() {
	}

	public static String readFile(String fullPath) {
		return cn.hutool.core.io.FileUtil.readUtf8String(fullPath);
	}

	/**
	 * 覆盖写入，必要时创建父目录
	 */
	public static void writeFile(String fullPath, String content) {
		// Hutool takes content before path, the reverse of this method's parameters.
		cn.hutool.core.io.FileUtil.writeUtf8String(content, fullPath);
	}
}
