/*
 * Checks the logged-out like store: like() writes a row for an article to MyDBHelper's unloginzan
 * table, inserting when the article has none and updating it otherwise, so repeated likes keep one
 * row per article with the latest values. CaiDBHelper's unloginsan table, in its own database
 * file, is checked to take a row too.
 */
package com.zalnelix.phone.android.makeupsecond.makeup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The likes made while logged out, stored and read back the way the article screens do it. */
@RunWith(RobolectricTestRunner.class)
public class MyDBHelperTest {

	private static void like(SQLiteDatabase sdb, String aid, int isZan, String count) {
		Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { aid });
		ContentValues cv = new ContentValues();
		cv.put("artical_id", aid);
		cv.put("isZan", isZan);
		cv.put("count_like", count);
		// moveToFirst is false when the article has no row yet.
		if (!cu.moveToFirst()) {
			sdb.insert("unloginzan", null, cv);
		} else {
			sdb.update("unloginzan", cv, "artical_id=?", new String[] { aid });
		}
		cu.close();
	}

	@Test
	public void keepsOneRowPerArticle() {
		SQLiteDatabase sdb = new MyDBHelper(RuntimeEnvironment.getApplication(), "mydb", null, 1).getWritableDatabase();
		like(sdb, "7", 1, "11");
		like(sdb, "8", 1, "3");
		// Article 7 again: its row is updated to isZan 0 and count "10", and the table keeps 2
		// rows, not 3.
		like(sdb, "7", 0, "10");
		Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { "7" });
		assertTrue(cu.moveToFirst());
		assertEquals(0, cu.getInt(cu.getColumnIndex("isZan")));
		assertEquals("10", cu.getString(cu.getColumnIndex("count_like")));
		assertFalse(cu.moveToNext());
		cu.close();
		assertEquals(2, sdb.rawQuery("select * from unloginzan", null).getCount());

		// A separate database, "caimydb", with its own table.
		SQLiteDatabase cai = new CaiDBHelper(RuntimeEnvironment.getApplication(), "caimydb", null, 1).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("artical_id", "7");
		cv.put("isCai", 1);
		cv.put("count_unlike", "2");
		cai.insert("unloginsan", null, cv);
		assertEquals(1, cai.rawQuery("select * from unloginsan where artical_id=?", new String[] { "7" }).getCount());
	}
}
