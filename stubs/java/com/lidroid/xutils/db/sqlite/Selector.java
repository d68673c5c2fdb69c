// Replacement for xUtils 2.x: a query on the table of one entity class, with a WHERE clause and an order.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.exception.DbException;

import java.util.Collection;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;
	private boolean desc;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		if (where == null) {
			return where(columnName, op, value);
		}
		where.and(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		this.orderBy = columnName;
		this.desc = desc;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	// The SELECT for the given table and its columns; each value is added to args for its "?".
	public String toSql(String table, Collection<String> tableColumns, List<String> args) throws DbException {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table).append('"');
		if (where != null) {
			sql.append(" WHERE ").append(where.toSql(tableColumns, args));
		}
		if (orderBy != null) {
			if (!tableColumns.contains(orderBy)) {
				throw new DbException("unknown column: " + orderBy);
			}
			sql.append(" ORDER BY \"").append(orderBy).append('"').append(desc ? " DESC" : " ASC");
		}
		return sql.toString();
	}
}
