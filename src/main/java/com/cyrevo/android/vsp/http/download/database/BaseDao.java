/*
 * Base for table accessors: holds the shared DatabaseHelper and fetches its writable or readable
 * SQLiteDatabase on each call. The Context argument is not stored.
 */
package com.cyrevo.android.vsp.http.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> {

	private DatabaseHelper dbHelper;

	public BaseDao(Context context, DatabaseHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	protected SQLiteDatabase getWritableDb() {
		return dbHelper.getWritableDatabase();
	}

	protected SQLiteDatabase getReadableDb() {
		return dbHelper.getReadableDatabase();
	}

}
