/*
 * Maps DownloadTask2 objects to rows of the download table and back, with url acting as the lookup
 * key. DatabaseHelper calls the static schema methods during create, upgrade and downgrade,
 * passing in its database. The instance methods fetch a database from BaseDao on each call. Every
 * method catches its own exceptions and only logs a warning. A failure therefore shows up as no
 * effect, null, false, or an empty or partial list, rather than as an exception.
 */
package com.cyrevo.android.vsp.http.download.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyrevo.android.vsp.http.download.core.DownloadProgress;
import com.cyrevo.android.vsp.http.download.task.DownloadTask2;
import com.cyrevo.android.vsp.util.VspLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends BaseDao<DownloadTask2> {

	private static final String tag = DownloadDao.class.getSimpleName();

	public DownloadDao(Context context, DatabaseHelper dbHelper) {
		super(context, dbHelper);
	}

	/**
	 * Errors are caught here, so running this when the table already exists only logs a warning.
	 */
	public static void createTable(SQLiteDatabase db) {
		try {
			StringBuffer sb = new StringBuffer();
			// Reads and writes name their columns, so column order here does not matter to them.
			// url has no unique constraint, so one url can end up in several rows.
			sb.append("create table ").append("download").append("(id integer primary key autoincrement,")
					.append("filename text,").append("filepath text,").append("url text, ").append("length long, ")
					.append("finished long, ").append("status integer,").append("fileLastModified long,").append("cid text,")
					.append("startTime long,").append("time long,").append("createTime long ")
					.append(",").append("can3gDownload integer").append(" )");
			db.execSQL(sb.toString());
			VspLogger.debug(tag, "createTable"+"download");
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		}
	}

	public static void dropTable(SQLiteDatabase db) {
		try {
			// 'if exists' makes this a no-op when the table is absent.
			db.execSQL("drop table if exists " + "download");
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		}
	}

	public static void addCan3gDownloadColumn(SQLiteDatabase db){
		try {
			StringBuffer sb = new StringBuffer();
			// The default fills existing rows with 0, which the read methods turn into false.
			sb.append("alter table ").append("download").append(" add column can3gDownload integer default 0");
			db.execSQL(sb.toString());
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		}
	}
	/**
	 * 插入下载数据
	 */
	public void insert(DownloadTask2 downloadTask) {
		try {
			String sql ="insert into " + "download" + "(filename,filepath,url,length,finished,status,fileLastModified,cid,"
					+ "startTime,time,createTime,can3gDownload) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			// Values follow the twelve placeholders in order. The file is stored as its absolute
			// path and can3gDownload as 1 or 0. Nothing checks for an existing row with the same
			// url.
			getWritableDb().execSQL(sql, new Object[] { downloadTask.getFileName(), downloadTask.getFile().getAbsolutePath(), downloadTask.getUrl(),
					downloadTask.getProgress().getLength(), downloadTask.getProgress().getFinished(), downloadTask.getProgress().getStatus(), downloadTask.getFileLastModified(), downloadTask.getCid(),
					downloadTask.getStartTime(), downloadTask.getTime(), downloadTask.getCreateTime(),downloadTask.isCan3gDownload()?1:0});
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		}
	}

	/**
	 * 删除下载数据
	 */
	public void delete(String url) {
		if (url == null)
			return;
		String sql = null;
		try {
			sql = "delete from " + "download" + " where url = ?";
			// Removes every row with this url, not just the first.
			getWritableDb().execSQL(sql, new Object[] { url });
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		}
	}

	/**
	 * 根据Url查找下载信息
	 */
	public DownloadTask2 findByUrl(String url) {
		DownloadTask2 task = null;
		if (url == null)
			return task;
		Cursor cursor = null;
		String sql = null;
		try {
			sql = "select * from " + "download" + " where url = ?";
			// Only the first matching row is read. A task comes back only when such a row exists
			// and no exception occurs; otherwise the result is null.
			cursor = getReadableDb().rawQuery(sql, new String[] { url });
			if (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				long length = cursor.getLong(cursor.getColumnIndex("length"));
				long finished = cursor.getLong(cursor.getColumnIndex("finished"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long fileLastModified = cursor.getLong(cursor.getColumnIndex("fileLastModified"));
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
				long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
				// Any stored value other than 1 becomes false.
				boolean can3gDownload = cursor.getInt(cursor.getColumnIndex("can3gDownload")) == 1;
				// The url argument is used instead of reading the url column, since the where
				// clause already fixes it.
				task = new DownloadTask2(id, filename, url,
						new File(filepath), length, finished, status, fileLastModified, cid, startTime, time, createTime,can3gDownload);
			}
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return task;
	}

	/**
	 * 更新下载进度
	 */
	public void update(DownloadTask2 task) {
		try {
			SQLiteDatabase db = getWritableDb();
			DownloadProgress progress = task.getProgress();
			String urlString = task.getUrl();
			// A null url returns before the table is touched, because url is the row key.
			if (urlString == null)
				return;
			long finished = progress.getFinished();
			int status = progress.getStatus();
			long fileLastModified = task.getFileLastModified();
			long time = task.getTime();
			long startTime = task.getStartTime();
			long length = progress.getLength();
			int can3g = task.isCan3gDownload()?1:0;
			// Only the progress and timing fields and can3gDownload change. filename, filepath,
			// url, cid and createTime keep their inserted values. Every row sharing the url is
			// updated, and if none matches nothing is written.
			String sql = "update " + "download" + " set length = ?, finished = ?, status = ?, fileLastModified = ?, startTime = ?, time= ? , can3gDownload=? where url = ?";
			db.execSQL(sql, new Object[] { length, finished, status, fileLastModified,startTime,time,can3g,urlString });
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		}
	}

	/**
	 * 查找所有下载数据
	 */
	public List<DownloadTask2> findAll() {
		Cursor cursor = null;
		String sql = null;
		DownloadTask2 task = null;
		List<DownloadTask2> downloadTasks = new ArrayList<>();
		try {
			sql = "select * from " + "download";
			cursor = getReadableDb().rawQuery(sql, new String[0]);
			while (cursor.moveToNext()) {
				task = null;
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String filename = cursor.getString(cursor.getColumnIndex("filename"));
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				String urlString = cursor.getString(cursor.getColumnIndex("url"));
				long length = cursor.getLong(cursor.getColumnIndex("length"));
				long finished = cursor.getLong(cursor.getColumnIndex("finished"));
				int status = cursor.getInt(cursor.getColumnIndex("status"));
				long fileLastModified = cursor.getLong(cursor.getColumnIndex("fileLastModified"));
				String cid = cursor.getString(cursor.getColumnIndex("cid"));
				long time = cursor.getLong(cursor.getColumnIndex("time"));
				long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
				long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
				boolean can3gDownload = cursor.getInt(cursor.getColumnIndex("can3gDownload")) == 1;
				task = new DownloadTask2(id, filename, urlString,
						new File(filepath),  length, finished, status, fileLastModified, cid, startTime, time, createTime,can3gDownload);
				// An exception mid-loop ends the scan, so the list holds only the rows read before
				// it. An empty table gives an empty list, never null.
				downloadTasks.add(task);
			}
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return downloadTasks;
	}

	/**
	 * 下载的结果在表里面是否存在
	 */
	public boolean exists(String url) {
		if (url == null)
			return false;
		Cursor cursor = null;
		boolean found = false;
		String sql = null;
		try {
			sql = "select * from " + "download" + " where url = ?";
			cursor = getReadableDb().rawQuery(sql, new String[] { url });
			// One row is enough. found stays false on an empty result or an error.
			if (cursor.moveToNext()) {
				found = true;
			}
		} catch (Exception e) {
			VspLogger.warn(tag, e.fillInStackTrace().getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return found;
	}

}
