/*
 * Opens the version-1 download_3.0.db database, creating its single download_info table on first
 * use.
 */
package org.apache.cordova.filetransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {

		super(context, "download_3.0.db", null, 1);

	}



	@Override

	public void onCreate(SQLiteDatabase db) {

		// No primary key or constraints exist, so duplicate rows for one url are allowed.
		db.execSQL("create table download_info(start_pos long, end_pos long, compelete_size long,url char, file_name char, file_size long)");

	}



	@Override

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {



	}

}
