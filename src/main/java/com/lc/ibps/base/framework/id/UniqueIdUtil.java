/*
 * Supplies new unique ids as decimal strings from Hutool's shared snowflake generator.
 */
package com.lc.ibps.base.framework.id;

import cn.hutool.core.util.IdUtil;

/**
 * 唯一 ID 生成（雪花算法，按时间递增，线程安全）
 */
public class UniqueIdUtil {

	private UniqueIdUtil() {
	}

	public static String getId() {
		return IdUtil.getSnowflakeNextIdStr();
	}
}
