// Replacement for xUtils 2.x: a WHERE clause of column comparisons joined by AND; values go in as bound parameters.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class WhereBuilder {
	/**
	 * Only these comparisons pass toSql in this stub, unlike xUtils's WhereBuilder, which also
	 * takes IN, BETWEEN and LIKE and writes values into the SQL text instead of binding them.
	 */
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=");

	private final List<String> columns = new ArrayList<String>();
	private final List<String> operators = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().and(columnName, op, value);
	}

	WhereBuilder and(String columnName, String op, Object value) {
		columns.add(columnName);
		operators.add(op);
		values.add(value);
		return this;
	}

	// The clause for a table with the given columns; each value is added to args for its "?".
	public String toSql(Collection<String> tableColumns, List<String> args) throws DbException {
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			String column = columns.get(i);
			String op = operators.get(i);
			Object value = values.get(i);
			if (!tableColumns.contains(column)) {
				throw new DbException("unknown column: " + column);
			}
			if (!OPERATORS.contains(op)) {
				throw new DbException("unknown operator: " + op);
			}
			if (i > 0) {
				sql.append(" AND ");
			}
			sql.append('"').append(column).append('"');
			if (value == null) {
				if (op.equals("=")) {
					sql.append(" IS NULL");
				} else if (op.equals("!=") || op.equals("<>")) {
					sql.append(" IS NOT NULL");
				} else {
					throw new DbException("null value for " + op);
				}
			} else {
				sql.append(' ').append(op).append(" ?");
				args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
			}
		}
		return sql.toString();
	}
}
