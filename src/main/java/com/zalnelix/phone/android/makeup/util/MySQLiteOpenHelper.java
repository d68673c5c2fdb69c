/*
 * Opens the shared favorites database and picks, per instance, which of its three identically
 * shaped tables the owner works with. onCreate builds all three tables at once, so one database
 * file serves every favorite type.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 收藏数据库帮助类，按收藏类型选择表
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = "MySQLiteOpenHelper";
	public static final String DB_NAME = "makeup_festival_new.db";
	/**
	 * Raising this makes existing installs run onUpgrade on the next open.
	 */
	public static final int DB_VERSION = 8;

	/** This helper's table, picked by its type in the constructor. */
	public String TABLE = "table_makeup_festival";

	public String favtype = null;

	public MySQLiteOpenHelper(Context context, String clothe) {
		super(context, DB_NAME, null, DB_VERSION);
		favtype = clothe;
		Log.i(TAG, "new MySQLiteOpenHelper()");
		// Any other type keeps the makeup table.
		if ("makeup".equals(favtype)) {
			TABLE = "table_makeup_festival";
		} else if ("clothe".equals(favtype)) {
			TABLE = "table_clothe_festival";
		} else if ("topic".equals(favtype) || "topicDetail".equals(favtype)) {
			TABLE = "table_topic_festival";
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String[] tables = { "table_makeup_festival", "table_clothe_festival",
				"table_topic_festival" };
		for (int i = 0; i < tables.length; i++) {
			// id is UNIQUE, so inserting a second row with the same id fails; _id orders rows by
			// insertion.
			db
					.execSQL("create table "
							+ tables[i]
							+ "(_id integer primary key autoincrement,id text UNIQUE,type text,type1 text,content text,mix text,title text)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade()");
		super.onOpen(db);
		String[] tables = { "table_makeup_festival", "table_clothe_festival",
				"table_topic_festival" };
		for (int i = 0; i < tables.length; i++) {
			// "if not exists" keeps tables and rows already present and adds only missing tables;
			// columns of existing tables are not changed.
			db
					.execSQL("create table if not exists "
							+ tables[i]
							+ "(_id integer primary key autoincrement,id text UNIQUE,type text,type1 text,content text,mix text,title text)");
		}
	}

}
