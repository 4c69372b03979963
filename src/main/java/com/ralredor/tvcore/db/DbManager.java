/*
 * Shared access point to the writable database opened through DatabaseHelper. It stores, lists and
 * deletes appointed programs, records channel watch intervals in one transaction and wipes all
 * three tables. Private converters turn cursor rows into ProgramContent or AppointProgram objects,
 * and every query closes its cursor in finally. The three query methods return null, not an empty
 * collection, when no rows match.
 */
package com.ralredor.tvcore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.epg.AppointProgram;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.track.WatchRecord;
import com.ralredor.tvcore.util.ServerTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbManager {

	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	
	private static volatile DbManager instance;
	
	private DbManager(Context context){

		dbHelper = new DatabaseHelper(context);	
		// The database is opened once here, which may trigger onCreate or onUpgrade, and stays
		// open for the manager's lifetime.
		database = dbHelper.getWritableDatabase();

		Logger.info("DBManager", "Database manager is created");
	}
	
	/**
	 * Double-checked locking: only the first caller's context is used.
	 */
	public static DbManager getInstance(Context context) {

		if (instance == null) {

			synchronized(DbManager.class) {
				
				if(instance == null) {

					instance = new DbManager(context);
				}
			}
		}
		
		return instance;
	}

	public List<AppointProgram> getAppointPrograms() {
		Cursor cursor = null;
		List<AppointProgram> programs = null;

		try {

			cursor = database.rawQuery("select * from " + "appoint_program_content", null);
			
			// An empty table leaves programs null rather than an empty list.
			if(cursor != null && cursor.getCount() > 0) {

				if (programs == null) {
					programs = new ArrayList<>();
				}

				while(cursor.moveToNext()) {

					AppointProgram appointProgram = cursorToAppointProgram(cursor);
					if (appointProgram != null) {
						programs.add(appointProgram);
					}
				}
			}

		} catch (SQLException e) {
			Logger.errorWithThrowable("DBManager", "", e);
		} finally {
			closeCursor(cursor);
		}

		return programs;
	}

	public Map<String, List<ProgramContent>> getAppointProgramMap() {
		Cursor cursor = null;
		Map<String, List<ProgramContent>> programMap = null;

		try {
			String order = " order by " + "channel_id";
			// Ordering by channel_id makes each channel's rows contiguous, so a single pass can
			// group them.
			cursor = database.rawQuery("select * from " + "appoint_program_content" + order, null);

			if(cursor != null && cursor.getCount() > 0) {

				if (programMap == null) {
					programMap = new HashMap<>();
				}

				String lastChannelId = null;

				int channelIdIndex = cursor.getColumnIndex("channel_id");

				List<ProgramContent> programs = null;

				// 结果按频道排序，连续的行归为同一频道
				while(cursor.moveToNext()) {

					String channelId = cursor.getString(channelIdIndex);

					// A group starts on the first row or when the channel id changes, and the
					// finished group is stored under the previous id. Example: ids A, A, B store
					// two programs under A inside the loop, while B's one program is stored after
					// it.
					if (TextUtils.isEmpty(lastChannelId) || !lastChannelId.equals(cursor.getString(channelIdIndex))) {

						if (programs != null) {
							programMap.put(lastChannelId, programs);
						}

						programs = new ArrayList<>();
						lastChannelId = channelId;
					}

					ProgramContent program = cursorToProgramContent(cursor);

					if (program != null) {
						programs.add(program);
					}

				}

				// The last group never meets a channel change inside the loop, so it is stored
				// here.
				programMap.put(lastChannelId, programs);
			}

		} catch (Exception e) {
			Logger.errorWithThrowable("DBManager", "", e);
		} finally {
			closeCursor(cursor);
		}

		return programMap;
	}

	public ProgramContent getAppointProgramByStartTime(long startTime) {
		Cursor cursor = null;
		ProgramContent appointProgram = null;

		String[] args = {String.valueOf(startTime)};

		try {

			// Only the first matching row is converted, so several appointments sharing a start
			// time yield one result.
			cursor = database.rawQuery("select * from " + "appoint_program_content" + " where " + "starttime" + "=?", args);

			if(cursor != null && cursor.moveToFirst()) {
				appointProgram = cursorToProgramContent(cursor);
			}

		} catch (SQLException e) {
			Logger.errorWithThrowable("DBManager", "", e);
		} finally {
			closeCursor(cursor);
		}
		
		return appointProgram;
	}

	public boolean insertAppointProgram(ProgramContent item, String channelName) {

		boolean isInsert = false;

		// Nothing is written without an item and a non-empty channel name.
		if (item != null && !TextUtils.isEmpty(channelName)) {
			try {

				ContentValues values = new ContentValues();
				values.put("channel_id", item.getChannelId());
				values.put("channel_name", channelName);
				values.put("title", item.getTitle());
				values.put("enTitle", item.getEnTitle());
				values.put("playtime", item.getPlaytime());
				values.put("videoId", item.getVid());
				values.put("starttime", item.getStartTime());

				// insert returns the new row id or -1 on error, so any non-negative id counts as
				// inserted.
				isInsert = database.insert("appoint_program_content", null, values) >= 0 ? true : false;
			} catch (Exception e) {
				Logger.errorWithThrowable("DBManager", "", e);
			}
		}
		
		return isInsert;
	}
	
	public boolean deleteAppointProgram(ProgramContent item) {

		boolean isDelete = false;
		
		if (item != null) {
			// A row must match both channel id and start time. True means the statement ran, even
			// if no row was removed.
			String sql = "delete from " + "appoint_program_content" + " where " +
					"channel_id" + "=?" +
					" and " +
					"starttime" + "=?";

			try {
				database.execSQL(sql, new Object[]{item.getChannelId(), item.getStartTime()});

				isDelete = true;
			} catch (SQLException e) {
				Logger.errorWithThrowable("DBManager", "", e);
			}
		}
		
		return isDelete;
	}

	public boolean deleteExpiredAppointPrograms() {
		boolean isSuccess = false;
		long serverTime = ServerTime.getServerTime();

		try {
			// Anything starting at or before the current server time counts as expired; the time
			// is concatenated into the SQL as a number.
			String sql = "delete from " + "appoint_program_content" + " where " +
					"starttime" + " <= " + serverTime;

			database.execSQL(sql);

			isSuccess = true;
		} catch (SQLException e) {
			Logger.errorWithThrowable("DBManager", "", e);
		}

		return isSuccess;
	}

	/**
	 * Reads the channel columns and nests the program conversion, which reads the same cursor row.
	 */
	private AppointProgram cursorToAppointProgram(Cursor cursor) {

		AppointProgram appointProgram = new AppointProgram();
		appointProgram.setChannelId(cursor.getString(cursor.getColumnIndex("channel_id")));
		appointProgram.setChannelName(cursor.getString(cursor.getColumnIndex("channel_name")));
		appointProgram.setProgramContent(cursorToProgramContent(cursor));

		return appointProgram;
	}

	private ProgramContent cursorToProgramContent(Cursor cursor) {

		ProgramContent programContent = new ProgramContent();
		programContent.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		programContent.setEnTitle(cursor.getString(cursor.getColumnIndex("enTitle")));
		// Every row in this table is an appointment, so the flag is set without checking.
		programContent.setAppointment(true);
		programContent.setChannelId(cursor.getString(cursor.getColumnIndex("channel_id")));
		programContent.setPlaytime(cursor.getString(cursor.getColumnIndex("playtime")));
		programContent.setVid(cursor.getInt(cursor.getColumnIndex("videoId")));
		programContent.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));

		return programContent;
	}

	public void saveWatchRecords(List<WatchRecord> records) {
		// Null or empty input returns before a transaction is opened.
		if (records == null || records.size() <= 0) {
			return;
		}

		// All inserts commit together; an exception thrown in the loop skips
		// setTransactionSuccessful, so endTransaction rolls every insert back.
		database.beginTransaction();

		try {

			for (WatchRecord record : records) {
				Logger.debug("DBManager", record.getCode() + " " + record.getStartTime() + " " + record.getEndTime());
				ContentValues values = new ContentValues();
				values.put("channel_hash_code", record.getCode());
				values.put("start_time", record.getStartTime());		
				values.put("end_time", record.getEndTime());
				
				database.insert("channel_watching_info", null, values);
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public void clearAll() {

		// The three deletes share one transaction, so a failure in any of them leaves all three
		// tables unchanged.
		database.beginTransaction();

		try {

			clearAppointPrograms();
			clearWatchRecords();
			clearWonderfulPrograms();

			database.setTransactionSuccessful();
		} finally {

			database.endTransaction();
		}
	}

	public void clearWatchRecords() {

		String sql = "delete from " + "channel_watching_info";
		
		database.execSQL(sql);
	}
	
	private void clearWonderfulPrograms() {

		String sql = "delete from " + "wonderful_program_content";
		
		database.execSQL(sql);
	}

	private void clearAppointPrograms() {

		String sql = "delete from " + "appoint_program_content";

		database.execSQL(sql);
	}

	private void closeCursor(Cursor cursor) {

		if (cursor != null) {
			cursor.close();
		}
	}
}
