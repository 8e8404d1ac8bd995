/*
 * Turns the Table and Column models into MySQL DDL text and runs each statement on the connection
 * of the current data source alias. createTable builds a single CREATE TABLE with inline PRIMARY
 * KEY and KEY clauses. addColumnBatch and updateColumnBatch issue one ALTER per column, then
 * create or drop IDX_ indexes, and finish with rebuildPrimaryKey using the column map read from
 * MySQLTableMeta. definition, type and literal build the column clauses, and execute is the one
 * place where SQL reaches the database.
 */
package com.lc.ibps.base.db.table.mysql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

/**
 * <pre>
 * 描述：MySQL/MariaDB 表结构操作
 * 类型对应：varchar→VARCHAR(charLen)，number→DECIMAL(intLen+decimalLen,decimalLen)，int→BIGINT(intLen)，
 * date→DATETIME，clob→LONGTEXT；索引名为 IDX_字段名。
 * DDL 使用当前事务的连接执行（MySQL 的 DDL 会隐式提交该事务）。
 * </pre>
 */
@Component
public class MySQLTableOperator implements ITableOperator {

	private static final Logger LOGGER = LoggerFactory.getLogger(MySQLTableOperator.class);

	/**
	 * Supplies the existing columns and index names that the ALTER paths compare against.
	 */
	@Resource
	private MySQLTableMeta mySQLTableMeta;

	@Override
	public void createTable(Table table) throws SQLException {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getName()).append(" (");
		List<String> pks = new ArrayList<>();
		List<String> indexes = new ArrayList<>();
		for (Column column : table.getColumnList()) {
			// isNull comes straight from the column here; definition still forces NOT NULL on
			// primary key columns.
			sql.append("\n\t").append(definition(column, column.getIsNull())).append(',');
			// A primary key column never also gets a KEY clause, even when its index flag is Y.
			if ("Y".equals(column.getIsPk())) {
				pks.add(column.getName());
			} else if ("Y".equals(column.getIsIndex())) {
				indexes.add(column.getName());
			}
		}
		if (!pks.isEmpty()) {
			// Composite keys follow table column order, e.g. key columns ID and TENANT_ID give
			// PRIMARY KEY (ID, TENANT_ID).
			sql.append("\n\tPRIMARY KEY (").append(String.join(", ", pks)).append("),");
		}
		for (String name : indexes) {
			sql.append("\n\tKEY ").append(indexName(name)).append(" (").append(name).append("),");
		}
		// Every column, key and index entry ends with a comma, so with at least one column the
		// last character is a comma, removed here before the closing parenthesis.
		sql.setLength(sql.length() - 1);
		// A null table comment becomes COMMENT = ''.
		sql.append("\n) COMMENT = ").append(literal(table.getComment()));
		execute(sql.toString());
	}

	@Override
	public void updateTableComment(String tableName, String comment) throws SQLException {
		execute("ALTER TABLE " + tableName + " COMMENT = " + literal(comment));
	}

	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		boolean pkChange = false;
		for (Column column : columns) {
			// Each column is added by its own statement, so a failure midway leaves the earlier
			// columns already added.
			execute("ALTER TABLE " + tableName + " ADD COLUMN " + definition(column, column.getIsNull()));
			if ("Y".equals(column.getIsPk())) {
				pkChange = true;
			} else if ("Y".equals(column.getIsIndex())) {
				createIndex(tableName, column.getName());
			}
		}
		if (pkChange) {
			// Columns are read after the ADDs, so the map holds the new columns too; drop=true
			// makes rebuildPrimaryKey drop the existing key in the same statement that adds the
			// merged one.
			rebuildPrimaryKey(tableName, columns, oldColumns(tableName), true);
		}
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> columnNames, List<Column> columns) throws SQLException {
		Map<String, Column> oldColumns = oldColumns(tableName);
		// Only the isPkChange flag decides whether the key is rebuilt; isPk alone does not.
		boolean pkChange = columns.stream().anyMatch(c -> "Y".equals(c.getIsPkChange()));
		// 先删除主键，以便原主键字段可改为允许为空
		if (pkChange && oldColumns.values().stream().anyMatch(c -> "Y".equals(c.getIsPk()))) {
			// MySQL rejects DROP PRIMARY KEY on a table without a key, hence the check that one
			// exists.
			execute("ALTER TABLE " + tableName + " DROP PRIMARY KEY");
		}
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			String oldName = columnNames.get(i);
			// oldColumns is keyed by lower-case name, so the old name matches in any case; an
			// unknown name yields null.
			Column oldColumn = oldColumns.get(oldName.toLowerCase());
			// MySQL 修改字段须重写完整定义：未标记修改为空/不为空时沿用原值
			String isNull = column.isUpdateNull() || oldColumn == null ? column.getIsNull() : oldColumn.getIsNull();
			// CHANGE COLUMN renames and redefines in one step, e.g. old CODE with new name
			// BIZ_CODE gives ALTER TABLE t CHANGE COLUMN CODE BIZ_CODE followed by the full
			// definition.
			execute("ALTER TABLE " + tableName + " CHANGE COLUMN " + oldName + " " + definition(column, isNull));
			// Indexes are touched only when isIndexChange is Y; isIndex then chooses between
			// creating IDX_name and dropping every index the metadata lists for the column.
			if ("Y".equals(column.getIsIndexChange())) {
				if ("Y".equals(column.getIsIndex())) {
					createIndex(tableName, column.getName());
				} else {
					for (String index : mySQLTableMeta.getIndexNames(tableName, column.getName())) {
						execute("DROP INDEX " + index + " ON " + tableName);
					}
				}
			}
		}
		if (pkChange) {
			// drop=false because any existing key was already dropped before the column changes.
			rebuildPrimaryKey(tableName, columns, oldColumns, false);
		}
	}

	@Override
	public void dropTable(String tableName) throws SQLException {
		execute("DROP TABLE " + tableName);
	}

	/**
	 * 主键：原主键字段中未取消主键的，加上本批设为主键的字段
	 */
	private void rebuildPrimaryKey(String tableName, List<Column> columns, Map<String, Column> oldColumns, boolean drop) throws SQLException {
		// Keyed by lower-case name, so names differing only in case merge; insertion order puts
		// old key columns first, then the batch's new ones.
		Map<String, String> pks = new LinkedHashMap<>();
		boolean hasPk = false;
		for (Column old : oldColumns.values()) {
			if ("Y".equals(old.getIsPk())) {
				pks.put(old.getName().toLowerCase(), old.getName());
				// hasPk becomes true only when the table had a key and the caller asked for it to
				// be dropped here.
				hasPk = drop;
			}
		}
		for (Column column : columns) {
			if ("Y".equals(column.getIsPk())) {
				pks.put(column.getName().toLowerCase(), column.getName());
			} else {
				// A batch column not flagged as key removes itself, which is how a key column is
				// demoted. Example: old key ID, batch column ID with isPk N and drop=false give an
				// empty set and no statement.
				pks.remove(column.getName().toLowerCase());
			}
		}
		StringBuilder sql = new StringBuilder("ALTER TABLE ").append(tableName);
		if (hasPk) {
			sql.append(" DROP PRIMARY KEY");
		}
		if (!pks.isEmpty()) {
			// Example: old key ID, added column CODE with isPk Y, drop=true: ALTER TABLE t DROP
			// PRIMARY KEY, ADD PRIMARY KEY (ID, CODE).
			sql.append(hasPk ? ", " : " ").append("ADD PRIMARY KEY (").append(String.join(", ", pks.values())).append(')');
		}
		if (hasPk || !pks.isEmpty()) {
			execute(sql.toString());
		}
	}

	/**
	 * Current columns of the table keyed by lower-case name, so lookups by either case of a name
	 * match.
	 */
	private Map<String, Column> oldColumns(String tableName) {
		Map<String, Column> map = new HashMap<>();
		for (Column column : mySQLTableMeta.getColumnsByTableName(tableName)) {
			map.put(column.getName().toLowerCase(), column);
		}
		return map;
	}

	private void createIndex(String tableName, String columnName) throws SQLException {
		execute("CREATE INDEX " + indexName(columnName) + " ON " + tableName + " (" + columnName + ")");
	}

	/**
	 * MySQL limits identifiers to 64 characters; a longer IDX_ name is cut to its first 64.
	 */
	private static String indexName(String columnName) {
		String name = "IDX_" + columnName;
		return name.length() > 64 ? name.substring(0, 64) : name;
	}

	private static String definition(Column column, String isNull) {
		StringBuilder sql = new StringBuilder(column.getName()).append(' ').append(type(column));
		// N, or any primary key column, gives NOT NULL; Y, null or any other value gives NULL.
		sql.append("N".equals(isNull) || "Y".equals(column.getIsPk()) ? " NOT NULL" : " NULL");
		// A blank default adds no DEFAULT clause; other defaults are always quoted as string
		// literals, e.g. 0 becomes DEFAULT '0'.
		if (StringUtil.isNotBlank(column.getDefaultValue())) {
			sql.append(" DEFAULT ").append(literal(column.getDefaultValue()));
		}
		return sql.append(" COMMENT ").append(literal(column.getComment())).toString();
	}

	private static String type(Column column) {
		// Missing lengths count as 0.
		int intLen = len(column.getIntLen());
		int decimalLen = len(column.getDecimalLen());
		switch (column.getColumnType()) {
		case "number":
			// Precision is total digits: intLen 10 and decimalLen 2 give DECIMAL(12,2).
			return "DECIMAL(" + (intLen + decimalLen) + "," + decimalLen + ")";
		case "int":
			// Without an intLen the display width is left out.
			return intLen > 0 ? "BIGINT(" + intLen + ")" : "BIGINT";
		case "date":
			return "DATETIME";
		case "clob":
			return "LONGTEXT";
		default:
			// Any type other than the four named ones, varchar included, maps to VARCHAR with
			// charLen.
			return "VARCHAR(" + len(column.getCharLen()) + ")";
		}
	}

	private static int len(Integer len) {
		return len == null ? 0 : len;
	}

	private static String literal(String value) {
		// Backslashes and single quotes are doubled so the value stays one MySQL string literal;
		// it's becomes 'it''s', and null becomes ''.
		return "'" + (value == null ? "" : value.replace("\\", "\\\\").replace("'", "''")) + "'";
	}

	private void execute(String sql) throws SQLException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("ddl => {}", sql);
		}
		// The data source is chosen by the thread's current alias, so the alias must be switched
		// before calling.
		DataSource dataSource = DataSourceUtil.getDataSourceByAlias(DataSourceUtil.getCurrentDsAlias());
		// DataSourceUtils returns the connection already bound to a transaction on this data
		// source, or a new one otherwise; releaseConnection closes only the latter.
		Connection con = DataSourceUtils.getConnection(dataSource);
		try (Statement statement = con.createStatement()) {
			statement.execute(sql);
		} finally {
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}
}
