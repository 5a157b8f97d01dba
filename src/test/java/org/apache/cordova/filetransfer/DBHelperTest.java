/*
 * Opens the helper's database on the Robolectric application, checks the file name it is stored
 * under, then writes one download_info row and reads it back by url.
 */
package org.apache.cordova.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	@Test
	public void createsDownloadDatabaseThatKeepsARow() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		// getWritableDatabase creates the database on first use, so the file must already exist
		// under exactly this name.
		assertTrue(context.getDatabasePath("download_3.0.db").exists());
		ContentValues row = new ContentValues();
		row.put("start_pos", 0);
		row.put("end_pos", 99);
		row.put("compelete_size", 40);
		row.put("url", "http://127.0.0.1/a.zip");
		row.put("file_name", "a.zip");
		row.put("file_size", 100);
		db.insert("download_info", null, row);
		Cursor c = db.rawQuery("select compelete_size, file_name from download_info where url = ?",
				new String[] { "http://127.0.0.1/a.zip" });
		// moveToFirst returns false on an empty result, so this fails if the insert stored no row.
		assertTrue(c.moveToFirst());
		assertEquals(40, c.getLong(0));
		assertEquals("a.zip", c.getString(1));
		c.close();
		db.close();
	}
}
