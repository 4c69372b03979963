/*
 * Opens and versions the SQLite file that holds download records, through one shared helper. The
 * schema work is handed to DownloadDao's static methods. onCreate creates the download table, and
 * onUpgrade either adds the can3gDownload column or recreates the table. onDowngrade drops all
 * tables except android_metadata and then rebuilds. When sdcardExists is true, the file sits in a
 * directory the caller gives, and a ContextWrapper opens it by full path.
 */
package com.cyrevo.android.vsp.http.download.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.cyrevo.android.vsp.util.VspLogger;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "vsp.db";
	/**
	 * 版本
	 */
	private static final int DATABASE_VERSION = 1;

	//SQLiteOpenHelper只提供一个实例的意思。
	private static DatabaseHelper instance;

	private static final String tag = DatabaseHelper.class.getSimpleName();

	/**
	 * Creates the helper lazily on the first call. Later calls return that same instance and
	 * ignore their context, path and sdcardExists arguments. Not synchronized.
	 */
	public static DatabaseHelper getInstance(Context context, String path, boolean sdcardExists) {
		if (instance == null) {
			instance = new DatabaseHelper(context, path, sdcardExists);
		}
		return instance;
	}

	/**
	 * 
	 * @param path 数据库路径
	 * @param sdcardExists 是否将db存储到sd卡中
	 */
	private DatabaseHelper(Context context,String path, boolean sdcardExists) {
		// With sdcardExists, SQLiteOpenHelper gets the full path: a directory d gives d/vsp.db,
		// which DatabaseContext then opens directly. Otherwise the bare name vsp.db is resolved in
		// the app's default database directory.
		super(sdcardExists ? new DatabaseContext(context) : context, sdcardExists ? new File(path, DATABASE_NAME).getPath() : DATABASE_NAME, null, DATABASE_VERSION);
		VspLogger.debug(tag, "init db");
	}

	private void addCan3gDownloadColumn(SQLiteDatabase db) {
		DownloadDao.addCan3gDownloadColumn(db);
	}

	private void dropAllTables(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// The query builds one 'drop table <name>' statement per user table, skipping
			// android_metadata. Any failure is logged and ends the loop, so the remaining tables
			// stay in place.
			cursor = db.rawQuery("select 'drop table ' || name from sqlite_master where type = 'table' and name <> 'android_metadata'", new String[0]);
			while (cursor.moveToNext()) {
				String query = cursor.getString(0);
				VspLogger.debug(tag, query);
				db.execSQL(query);
			}
		} catch (Exception e) {
			VspLogger.error(tag, "dropAllTables.error" + e.toString());
		}finally {
			if (cursor != null) cursor.close();
		}

	}

	/**
	 * 创建表
	 * 
	 * @param db
	 *            数据库实例
	 */
	void createTable(SQLiteDatabase db) {
		VspLogger.debug(tag, "createTable");
		DownloadDao.createTable(db);
	}

	/**
	 * 删除表
	 * 
	 * @param db
	 *            数据库实例
	 */
	void dropTable(SQLiteDatabase db) {
		DownloadDao.dropTable(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		VspLogger.debug(tag, "onCreate");

		createTable(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VspLogger.debug(tag, "onDowngrade()");
		try {
			dropAllTables(db);
			onCreate(db);

			VspLogger.debug(tag, "onDowngrade().success");
		} catch (Exception e) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				super.onDowngrade(db, oldVersion, newVersion);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VspLogger.debug(tag, "onUpgrade");

		// Only a move from below 3 to 3 or higher keeps existing rows, by adding the column. Every
		// other upgrade drops and recreates the table, losing stored records.
		if (oldVersion < 3 && newVersion >= 3) {
			addCan3gDownloadColumn(db);
		}else{
			dropTable(db);
			createTable(db);
		}
	}

	/**
	 * 支持将db存储到sd卡中
	 */
	private static class DatabaseContext extends ContextWrapper {

		public DatabaseContext(Context base) {
			super(base);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
			String actualPath = new File(name).getPath();
			return SQLiteDatabase.openDatabase(actualPath, factory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}

		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
			File actualPath = new File(name);
			if (Build.VERSION.SDK_INT > 15) {
				return super.openOrCreateDatabase(actualPath.getAbsolutePath(), 8, null);
			} else {
				return SQLiteDatabase.openDatabase(actualPath.getPath(), factory, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
		}
	}

}
