package com.zalnelix.phone.android.makeupsecond.makeup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 未登录时的点踩记录，表 unloginsan
 */
public class CaiDBHelper extends SQLiteOpenHelper {

	public CaiDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table unloginsan(_id integer primary key autoincrement,artical_id text,isCai integer,count_unlike text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
