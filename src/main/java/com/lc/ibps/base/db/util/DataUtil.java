/*
 * Rewrites a result row in place: CLOB content, dates and decimals become text through transfer,
 * and every other value, null included, passes through unchanged.
 */
package com.lc.ibps.base.db.util;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import com.lc.ibps.base.core.util.time.DateFormatUtil;

/**
 * <pre>
 * 描述：数据转换工具类
 * 把查询得到的值转为可序列化的文本：大文本转字符串，日期转 yyyy-MM-dd HH:mm:ss，BigDecimal 转数字文本。
 * </pre>
 */
public final class DataUtil {

	private DataUtil() {
	}

	/**
	 * 就地转换一行数据的值
	 *
	 * @param dsAlias 数据源别名
	 * @param map 数据
	 */
	public static void transferDataMap(String dsAlias, Map<String, Object> map) {
		// replaceAll keeps keys and iteration order, changing only values.
		map.replaceAll((key, value) -> transfer(value));
	}

	private static Object transfer(Object value) {
		try {
			if (value instanceof Clob) {
				Clob clob = (Clob) value;
				// JDBC positions start at 1; the length is cast to int.
				return clob.getSubString(1, (int) clob.length());
			}
		} catch (SQLException e) {
			// Wrapped unchecked because the replaceAll lambda cannot throw SQLException.
			throw new IllegalStateException(e.getMessage(), e);
		}
		if (value instanceof LocalDateTime) {
			return DateFormatUtil.format(Timestamp.valueOf((LocalDateTime) value));
		}
		if (value instanceof Date) {
			return DateFormatUtil.format((Date) value);
		}
		if (value instanceof BigDecimal) {
			// Plain text avoids exponent form: 1E+3 becomes 1000.
			return ((BigDecimal) value).toPlainString();
		}
		return value;
	}
}
