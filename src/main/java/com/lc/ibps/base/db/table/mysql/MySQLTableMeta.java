/*
 * Reads MySQL or MariaDB table structure from information_schema for the connection's current
 * schema and turns each column row into a DefaultColumn. Each column gets a portable type: int,
 * number, date, clob or varchar. Every query runs on the JdbcTemplate for the alias currently set
 * in DbContextHolder, or the default alias. Table and column names match without regard to case,
 * through LOWER on both sides.
 */
package com.lc.ibps.base.db.table.mysql;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.db.util.TableMetaUtil;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

/**
 * <pre>
 * 描述：MySQL/MariaDB 表元数据，从 information_schema 读取
 * 字段类型转为 varchar、number、int、date、clob。
 * </pre>
 */
@Component
public class MySQLTableMeta implements ITableMeta {

	/**
	 * Captures the first parenthesised number in COLUMN_TYPE, such as 11 in int(11) unsigned.
	 */
	private static final Pattern WIDTH = Pattern.compile("\\((\\d+)\\)");

	/**
	 * INDEX_COUNT counts the column's STATISTICS rows outside the primary key, one for each index
	 * that contains it. DATABASE() limits the search to the connection's current schema, and rows
	 * come back in table order.
	 */
	private static final String COLUMNS_SQL = "SELECT c.COLUMN_NAME, c.DATA_TYPE, c.COLUMN_TYPE, c.CHARACTER_MAXIMUM_LENGTH, c.NUMERIC_PRECISION,"
			+ " c.NUMERIC_SCALE, c.IS_NULLABLE, c.COLUMN_DEFAULT, c.COLUMN_COMMENT, c.COLUMN_KEY,"
			+ " (SELECT COUNT(1) FROM information_schema.STATISTICS s WHERE s.TABLE_SCHEMA = c.TABLE_SCHEMA AND s.TABLE_NAME = c.TABLE_NAME"
			+ " AND s.COLUMN_NAME = c.COLUMN_NAME AND s.INDEX_NAME <> 'PRIMARY') INDEX_COUNT"
			+ " FROM information_schema.COLUMNS c WHERE c.TABLE_SCHEMA = DATABASE() AND LOWER(c.TABLE_NAME) = LOWER(?) ORDER BY c.ORDINAL_POSITION";

	@Override
	public boolean isTableExist(String tableName) {
		Integer count = jdbcTemplate().queryForObject(
				"SELECT COUNT(1) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND LOWER(TABLE_NAME) = LOWER(?)", Integer.class, tableName);
		// COUNT(1) always yields one non-null row, so the unboxing here has a value.
		return count > 0;
	}

	@Override
	public List<Column> getColumnsByTableName(String tableName) {
		// One DefaultColumn per row through toColumn; an unknown table gives an empty list.
		return jdbcTemplate().query(COLUMNS_SQL, (rs, i) -> toColumn(rs), tableName);
	}

	/**
	 * 包含该字段的索引名（主键除外）
	 */
	public List<String> getIndexNames(String tableName, String columnName) {
		return jdbcTemplate().queryForList("SELECT DISTINCT INDEX_NAME FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE()"
				+ " AND LOWER(TABLE_NAME) = LOWER(?) AND LOWER(COLUMN_NAME) = LOWER(?) AND INDEX_NAME <> 'PRIMARY'", String.class, tableName, columnName);
	}

	private JdbcTemplate jdbcTemplate() {
		// Resolved on every call, so a change to the thread's alias takes effect on the next
		// query.
		return TableMetaUtil.getJdbcTemplateByDsAlias(DataSourceUtil.getCurrentDsAlias());
	}

	private static Column toColumn(ResultSet rs) throws SQLException {
		DefaultColumn column = new DefaultColumn();
		column.setName(rs.getString("COLUMN_NAME"));
		column.setComment(rs.getString("COLUMN_COMMENT"));
		// COLUMN_KEY is PRI for primary-key columns; UNI and MUL still give N here.
		column.setIsPk("PRI".equals(rs.getString("COLUMN_KEY")) ? "Y" : "N");
		column.setIsNull("YES".equals(rs.getString("IS_NULLABLE")) ? "Y" : "N");
		// Any non-primary index counts, including unique indexes and composite ones in which the
		// column is not first.
		column.setIsIndex(rs.getInt("INDEX_COUNT") > 0 ? "Y" : "N");
		column.setDefaultValue(toDefaultValue(rs.getString("COLUMN_DEFAULT")));
		// Mapping goes by DATA_TYPE, the base type name without length or attributes, while
		// COLUMN_TYPE keeps the full declaration.
		String dataType = rs.getString("DATA_TYPE").toLowerCase();
		switch (dataType) {
		case "tinyint":
		case "smallint":
		case "mediumint":
		case "int":
		case "integer":
		case "bigint":
		// bit is treated as int as well; bit(1) gives an intLen of 1.
		case "bit":
			column.setColumnType("int");
			Matcher m = WIDTH.matcher(rs.getString("COLUMN_TYPE"));
			// tinyint(4) gives 4, and a type with no parentheses gives 0.
			column.setIntLen(m.find() ? Integer.parseInt(m.group(1)) : 0);
			break;
		case "decimal":
		case "numeric":
		case "float":
		case "double":
		case "real":
			column.setColumnType("number");
			// decimal(10,2) has precision 10 and scale 2, giving intLen 8 and decimalLen 2. getInt
			// reads a NULL scale, as float or double can report, as 0.
			column.setIntLen(rs.getInt("NUMERIC_PRECISION") - rs.getInt("NUMERIC_SCALE"));
			column.setDecimalLen(rs.getInt("NUMERIC_SCALE"));
			// 数字默认值按去掉末尾0比较，如 5.00 为 5
			if (column.getDefaultValue() != null) {
				// 1.50 becomes 1.5, and toPlainString turns 10, which stripTrailingZeros makes
				// 1E+1, back into 10.
				column.setDefaultValue(new BigDecimal(column.getDefaultValue()).stripTrailingZeros().toPlainString());
			}
			break;
		case "date":
		case "datetime":
		case "timestamp":
		case "time":
		case "year":
			column.setColumnType("date");
			break;
		default:
			// Types ending in text or blob, such as tinytext or longblob, and json become clob;
			// everything else, including char, enum and binary, becomes varchar.
			if (dataType.endsWith("text") || dataType.endsWith("blob") || "json".equals(dataType)) {
				column.setColumnType("clob");
			} else {
				column.setColumnType("varchar");
				// The length is read as a long and narrowed to int, and a NULL length reads as 0.
				column.setCharLen((int) rs.getLong("CHARACTER_MAXIMUM_LENGTH"));
			}
		}
		return column;
	}

	/**
	 * information_schema 中字符串默认值带引号，无默认值时为 NULL
	 */
	private static String toDefaultValue(String value) {
		if (value == null || "NULL".equals(value)) {
			return null;
		}
		if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
			// Removes the outer quotes and unescapes doubled quotes and backslashes, so 'it''s'
			// gives it's. Unquoted values, such as numbers or CURRENT_TIMESTAMP, are returned
			// unchanged.
			return value.substring(1, value.length() - 1).replace("''", "'").replace("\\\\", "\\");
		}
		return value;
	}
}
