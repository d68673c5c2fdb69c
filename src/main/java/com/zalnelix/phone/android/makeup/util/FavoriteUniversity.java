/*
 * Stores favorite items in one table of a local SQLite database, the table being chosen by the
 * type string passed through to MySQLiteOpenHelper. The constructor opens the database for writing
 * at once and every method uses that handle, so closeDB must come last. Items come from a map or
 * from a Festival read by reflection, are skipped when their id already exists, and are read back
 * in pages ordered by insertion.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.Festival;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 收藏数据的增删查
 */
public class FavoriteUniversity {

	public static final String TAG = "FavoriteTakeaway";
	/**
	 * Columns copied from the map in addFavorite(Map); the table also has an autoincrement _id.
	 */
	public static final String[] FIELDS = { "id", "type", "type1", "title",
			"content", "mix" };
	/**
	 * Projection for query; cursor column j matches entry j, which is how query names its map
	 * keys.
	 */
	public static final String[] NEWFIELDS = { "id", "type", "type1", "title",
			"content", "mix" };
	private Context context = null;
	private MySQLiteOpenHelper helper = null;
	private SQLiteDatabase db = null;
	private String favtype = null;

	public FavoriteUniversity(Context context, String clothe) {
		this.context = context;
		favtype = clothe;
		helper = new MySQLiteOpenHelper(this.context, favtype);
		db = helper.getWritableDatabase();
	}

	public boolean addFavorite(Map<String, String> shopinfomap) {
		boolean ret = true;
		// The duplicate check uses the map's shop_id entry; a matching row makes this return true
		// without inserting.
		String shop_id = shopinfomap.get("shop_id");
		if (exists(shop_id)) {
			return true;
		}

		ContentValues values = new ContentValues();
		for (String key : FIELDS) {
			String value = shopinfomap.get(key);
			// Absent keys are left out, so those columns are stored as NULL.
			if (value != null) {
				values.put(key, value);
			}
		}
		try {
			db.insertOrThrow(helper.TABLE, null, values);
		} catch (SQLException e) {
			Log.e(TAG, "收藏店铺失败", e);
			ret = false;
		}
		return ret;
	}

	public boolean addFavorite(Festival shopinfo) {
		boolean ret = true;
		if (!exists(shopinfo.id)) {
			ContentValues values = new ContentValues();
			// 通过反射把 String 和 String[] 字段写入对应的列
			Field[] fields = shopinfo.getClass().getDeclaredFields();
			int len = fields.length;
			for (int i = 0; i < len; i++) {
				String varName = fields[i].getName();
				String varType = fields[i].getType().getName();
				try {
					boolean accessible = fields[i].isAccessible();
					fields[i].setAccessible(true);
					Object value = fields[i].get(shopinfo);
					// Only String and String[] fields are written; a String[] is joined with
					// single spaces, and fields of other types are skipped.
					if (varType.equals("java.lang.String")) {
						values.put(varName, (String) value);
					} else if (varType.equals("[Ljava.lang.String;")) {
						values.put(varName,
								StringUtils.join((String[]) value, " "));
					}
					fields[i].setAccessible(accessible);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

			try {
				Log.i("d", "vvvvvvvvvvvvvvvvv:" + helper.TABLE);
				// Fails with SQLException, and returns false, if a written field name has no
				// matching column.
				db.insertOrThrow(helper.TABLE, null, values);
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
				ret = false;
			}
		}

		return ret;
	}

	public boolean exists(String ship_id) {
		Cursor cursor = db.query(helper.TABLE, null, "id = ?",
				new String[] { ship_id }, null, null, null);
		// True when at least one row has that id; the id column is UNIQUE, so there is at most
		// one.
		boolean rt = cursor.moveToFirst();
		cursor.close();
		return rt;
	}

	/**
	 * 按 id 删除一条收藏
	 * 
	 * @return 是否删除成功
	 */
	public boolean delFavorite(String shop_id) {
		int n = db.delete(helper.TABLE, "id = ?", new String[] { shop_id });
		if (n >= 0) {
			return true;
		} else {
			return false;
		}
	}

	public int query(int start, int number,
			ArrayList<HashMap<String, String>> list) {
		// The limit "start,number" is SQLite's offset,count form: start 20 and number 10 give the
		// 21st to 30th rows by _id, or fewer at the end.
		Cursor cursor = db.query(helper.TABLE, NEWFIELDS, null,
				null, null, null, "_id asc", start + "," + number);
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			HashMap<String, String> map = new HashMap<String, String>(5);
			for (int j = 0; j < NEWFIELDS.length; j++) {
				String key = NEWFIELDS[j];
				String value = cursor.getString(j);
				map.put(key, value);
			}
			list.add(map);
		}
		cursor.close();
		return count;
	}

	// 无数据返回 0，否则返回 1
	public int queryShopInfo(int start, int number, ArrayList<ColonelInfo> list) {

		// All columns are selected, so each value is matched by column name and _id is not copied.
		Cursor cursor = db.query(helper.TABLE, null, null, null,
				null, null, "_id asc", start + "," + number);
		int count = cursor.getCount();
		if (count == 0) {
			cursor.close();
			return 0;
		}
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			ColonelInfo shopinfo = new ColonelInfo();
			for (int j = 0; j < cursor.getColumnCount(); j++) {
				String key = cursor.getColumnName(j);
				String value = cursor.getString(j);
				if (key.equals("id")) {
					shopinfo.id = value;
				} else if (key.equals("type")) {
					shopinfo.type = value;
				} else if (key.equals("type1")) {
					shopinfo.type1 = value;
				} else if (key.equals("title")) {
					shopinfo.title = value;
				} else if (key.equals("content")) {
					shopinfo.content = value;
				} else if (key.equals("mix")) {
					shopinfo.mix = value;
				}
			}
			list.add(shopinfo);
		}
		cursor.close();
		// Signals only that the page had rows, not how many.
		return 1;
	}

	public int queryNum() {

		// Counts rows by running an unfiltered query over the whole table.
		Cursor cursor = db.query(helper.TABLE, null, null, null,
				null, null, null, null);
		int number = cursor.getCount();
		cursor.close();
		return number;
	}

	public boolean clearFavorite() {
		boolean ret = true;
		try {
			db.execSQL("delete from " + helper.TABLE);
			// Resetting the table's AUTOINCREMENT counter makes the next inserted row get _id 1
			// again.
			db.execSQL("update sqlite_sequence set seq=0 where name='"
					+ helper.TABLE + "'");
		} catch (SQLException e) {
			Log.e(TAG, "清空收藏失败", e);
			ret = false;
		}
		return ret;
	}

	public boolean clearFavoriteOne(String id) {
		boolean ret = true;
		try {
			// Reports only whether the SQL failed; matching no row is not a failure.
			db.execSQL("delete from " + helper.TABLE + " where "
					+ "id" + "=?", new Object[] { id });
		} catch (SQLException e) {
			ret = false;
		}
		return ret;
	}

	public void closeDB() {
		// Checked so that a second call after closing does nothing.
		if (db.isOpen()) {
			db.close();
		}
	}
}
