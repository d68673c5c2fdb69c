package com.zalnelix.phone.android.makeupsecond.makeup.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 未登录时的点赞记录，表 unloginzan
 */
public class MyDBHelper extends SQLiteOpenHelper {

	public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table unloginzan(_id integer primary key autoincrement,artical_id text,isZan integer,count_like text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
