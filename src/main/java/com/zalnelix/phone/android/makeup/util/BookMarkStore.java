/*
 * Stores and reads bookmarks in one SQLite table. The constructor opens the database and creates
 * the table if needed, and contains, add and list then query it. close must come last because
 * every method uses the same open handle.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalnelix.phone.android.makeup.bean.BookMark;

import java.util.ArrayList;

/**
 * The book reader's bookmarks: a page (pid) and its offset (mix) in a book (id), in the named table
 * of the database "book_mark.db", open from construction to close.
 */
public class BookMarkStore {

	private SQLiteDatabase db;
	private String table;

	public BookMarkStore(Context context, String table) {
		this.table = table;
		db = context.openOrCreateDatabase("book_mark.db", Context.MODE_PRIVATE, null);
		// The table name goes into the SQL unquoted, so it must be a plain SQLite identifier;
		// callers passing the same name share one table.
		db.execSQL("create table if not exists " + table
				+ "(_id integer primary key autoincrement,id text,pid text,mix text,sid text)");
	}

	/**
	 * True when page pid of book id is already marked.
	 */
	public boolean contains(String id, String pid) {
		Cursor cursor = db.query(table, null, "id = ? and pid = ?", new String[] { id, pid }, null, null, null);
		// moveToFirst is true as soon as one row matched, so a page marked twice still just
		// answers true.
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	public boolean add(BookMark mark) {
		ContentValues values = new ContentValues();
		values.put("id", mark.id);
		values.put("pid", mark.pid);
		values.put("mix", mark.mix);
		values.put("sid", mark.sid);
		// insert returns -1 on failure, so false means nothing was stored.
		return db.insert(table, null, values) != -1;
	}

	/**
	 * The marks in the order they were added, count of them from start on.
	 */
	public ArrayList<BookMark> list(int start, int count) {
		ArrayList<BookMark> marks = new ArrayList<BookMark>();
		// The limit "start,count" is SQLite's offset,count form: list(10, 5) skips the first ten
		// marks by _id and returns up to five.
		Cursor cursor = db.query(table, null, null, null, null, null, "_id", start + "," + count);
		while (cursor.moveToNext()) {
			BookMark mark = new BookMark();
			mark.id = cursor.getString(cursor.getColumnIndex("id"));
			mark.pid = cursor.getString(cursor.getColumnIndex("pid"));
			mark.mix = cursor.getString(cursor.getColumnIndex("mix"));
			mark.sid = cursor.getString(cursor.getColumnIndex("sid"));
			marks.add(mark);
		}
		cursor.close();
		return marks;
	}

	public void close() {
		db.close();
	}
}
