// Replacement for xUtils 2.x database: stores objects in SQLite, one table per class, one column per simple field.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
	/**
	 * Only these types become columns, and fields of any other type are silently skipped; xUtils
	 * also maps types such as Date and byte[] through its column converters.
	 */
	private static final List<Class<?>> SIMPLE_TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
			long.class, Long.class, boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class);

	private final Context context;
	private final String dbName;
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
	private SQLiteDatabase database;

	private DbUtils(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	public static DbUtils create(Context context, String dbName) {
		Context app = context.getApplicationContext();
		String path = app.getDatabasePath(dbName).getAbsolutePath();
		synchronized (instances) {
			DbUtils db = instances.get(path);
			if (db == null) {
				db = new DbUtils(app, dbName);
				instances.put(path, db);
			}
			return db;
		}
	}

	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public synchronized void saveBindingId(Object entity) throws DbException {
		try {
			Table table = table(entity.getClass());
			List<String> names = new ArrayList<String>();
			List<Object> args = new ArrayList<Object>();
			boolean bindId = false;
			for (Field field : table.columns.values()) {
				Object value = field.get(entity);
				if (field == table.id && isUnset(value)) {
					bindId = true;
					continue;
				}
				names.add('"' + field.getName() + '"');
				args.add(value);
			}
			String sql = "INSERT INTO \"" + table.name + "\"" + (names.isEmpty() ? " DEFAULT VALUES"
					: " (" + join(names, ",") + ") VALUES (" + join(placeholders(names.size()), ",") + ")");
			SQLiteStatement statement = db().compileStatement(sql);
			long rowId;
			try {
				bind(statement, args);
				rowId = statement.executeInsert();
			} finally {
				statement.close();
			}
			if (rowId == -1) {
				throw new DbException("insert failed: " + table.name);
			}
			if (bindId) {
				Class<?> type = table.id.getType();
				if (type == String.class) {
					table.id.set(entity, String.valueOf(rowId));
				} else if (type == int.class || type == Integer.class) {
					table.id.set(entity, (int) rowId);
				} else if (type == long.class || type == Long.class) {
					table.id.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public synchronized void update(Object entity, String... columns) throws DbException {
		Table table = table(entity.getClass());
		List<Object> args = new ArrayList<Object>();
		String sql = updateSql(table, entity, columns, args) + " WHERE \"" + idColumn(table) + "\" = ?";
		args.add(idValue(table, entity));
		execute(sql, args);
	}

	public synchronized void update(Object entity, WhereBuilder whereBuilder, String... columns) throws DbException {
		Table table = table(entity.getClass());
		List<Object> args = new ArrayList<Object>();
		String sql = updateSql(table, entity, columns, args);
		if (whereBuilder != null) {
			List<String> whereArgs = new ArrayList<String>();
			sql += " WHERE " + whereBuilder.toSql(table.columns.keySet(), whereArgs);
			args.addAll(whereArgs);
		}
		execute(sql, args);
	}

	public synchronized void delete(Object entity) throws DbException {
		Table table = table(entity.getClass());
		List<Object> args = new ArrayList<Object>();
		args.add(idValue(table, entity));
		execute("DELETE FROM \"" + table.name + "\" WHERE \"" + idColumn(table) + "\" = ?", args);
	}

	public synchronized void close() {
		if (database != null) {
			database.close();
			database = null;
		}
		createdTables.clear();
	}

	private SQLiteDatabase db() {
		if (database == null || !database.isOpen()) {
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			createdTables.clear();
		}
		return database;
	}

	private Table table(Class<?> type) throws DbException {
		Table table;
		synchronized (tables) {
			table = tables.get(type);
			if (table == null) {
				table = new Table(type);
				tables.put(type, table);
			}
		}
		try {
			SQLiteDatabase db = db();
			if (!createdTables.contains(type)) {
				List<String> defs = new ArrayList<String>();
				for (Field field : table.columns.values()) {
					defs.add('"' + field.getName() + "\" " + (field == table.id ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType())));
				}
				db.execSQL("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (" + join(defs, ", ") + ")");
				createdTables.add(type);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
		return table;
	}

	private <T> List<T> query(Selector selector, String limit) throws DbException {
		Table table = table(selector.getEntityType());
		List<String> args = new ArrayList<String>();
		String sql = selector.toSql(table.name, table.columns.keySet(), args) + limit;
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db().rawQuery(sql, args.toArray(new String[args.size()]));
			Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				@SuppressWarnings("unchecked")
				T entity = (T) constructor.newInstance();
				for (Field field : table.columns.values()) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index) && field.getType().isPrimitive()) {
						continue;
					}
					field.set(entity, cursor.isNull(index) ? null : read(cursor, index, field.getType()));
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private String updateSql(Table table, Object entity, String[] columns, List<Object> args) throws DbException {
		List<Field> fields = new ArrayList<Field>();
		if (columns.length == 0) {
			for (Field field : table.columns.values()) {
				if (field != table.id) {
					fields.add(field);
				}
			}
		} else {
			for (String column : columns) {
				Field field = table.columns.get(column);
				if (field == null) {
					throw new DbException("unknown column: " + column);
				}
				fields.add(field);
			}
		}
		List<String> sets = new ArrayList<String>();
		try {
			for (Field field : fields) {
				sets.add('"' + field.getName() + "\" = ?");
				args.add(field.get(entity));
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return "UPDATE \"" + table.name + "\" SET " + join(sets, ", ");
	}

	private static String idColumn(Table table) throws DbException {
		if (table.id == null) {
			throw new DbException("no id column: " + table.name);
		}
		return table.id.getName();
	}

	private static Object idValue(Table table, Object entity) throws DbException {
		idColumn(table);
		try {
			Object value = table.id.get(entity);
			if (isUnset(value)) {
				throw new DbException("id not set: " + table.name);
			}
			return value;
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void execute(String sql, List<Object> args) throws DbException {
		try {
			SQLiteStatement statement = db().compileStatement(sql);
			try {
				bind(statement, args);
				statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static boolean isUnset(Object id) {
		return id == null || (id instanceof Number && ((Number) id).longValue() == 0);
	}

	private static void bind(SQLiteStatement statement, List<Object> args) {
		for (int i = 0; i < args.size(); i++) {
			Object value = args.get(i);
			if (value == null) {
				statement.bindNull(i + 1);
			} else if (value instanceof Boolean) {
				statement.bindLong(i + 1, (Boolean) value ? 1 : 0);
			} else if (value instanceof Integer || value instanceof Long) {
				statement.bindLong(i + 1, ((Number) value).longValue());
			} else if (value instanceof Float || value instanceof Double) {
				statement.bindDouble(i + 1, ((Number) value).doubleValue());
			} else {
				statement.bindString(i + 1, String.valueOf(value));
			}
		}
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	private static List<String> placeholders(int n) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			list.add("?");
		}
		return list;
	}

	private static String join(List<String> parts, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(part);
		}
		return sb.toString();
	}

	private static class Table {
		final String name;
		final Map<String, Field> columns = new LinkedHashMap<String, Field>();
		Field id;

		Table(Class<?> type) {
			name = type.getName().replace('.', '_');
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Only the transient modifier excludes a field here, and the column name is
					// always the field name; xUtils also honours its @Transient annotation and the
					// names given in @Column.
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
							|| !SIMPLE_TYPES.contains(field.getType()) || columns.containsKey(field.getName())) {
						continue;
					}
					field.setAccessible(true);
					columns.put(field.getName(), field);
					if (field.isAnnotationPresent(Id.class)) {
						id = field;
					}
				}
			}
			if (id == null) {
				id = columns.containsKey("id") ? columns.get("id") : columns.get("_id");
			}
		}
	}
}
