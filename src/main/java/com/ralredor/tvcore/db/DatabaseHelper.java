/*
 * Creates and migrates the SQLite file tvlive2.db, which holds three tables: appointed programs,
 * channel watching records and wonderful program content. Android's open helper calls onCreate for
 * a new file and onUpgrade when the stored version is older than the one given. Upgrades branch on
 * the exact old version instead of stepping through each version, so each branch drops or creates
 * tables directly.
 */
package com.ralredor.tvcore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralredor.appengine.log.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	public DatabaseHelper(Context context, int version) {
		this(context, "tvlive2.db", null, version);
	}
	

	public DatabaseHelper(Context context) {
		// Version 13 is the schema version; raising it is what makes existing installs run
		// onUpgrade.
		this(context, 13);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Logger.debug("SQLiteOpenHelper", "onCreate");

		db.execSQL(getCreateAppointTableSql());
		db.execSQL(getCreateWatchingTableSql());
		db.execSQL(getCreateWonderfulTableSql());
	}

	private String getCreateAppointTableSql() {
		StringBuilder sb = new StringBuilder();
		// Appointment rows use a plain integer primary key; DbManager looks rows up and deletes
		// them by channel_id and starttime.
		sb.append("create table ").append("appoint_program_content").append("(").append("primaryId integer primary key,");
		sb.append("channel_id").append(" varchar(64),");
		sb.append("channel_name").append(" varchar(64),");
		sb.append("title").append(" varchar(64),");
		sb.append("enTitle").append(" varchar(64),");
		sb.append("playtime").append(" varchar(64),");
		sb.append("videoId").append(" integer,");
		sb.append("starttime").append(" integer)");

		return sb.toString();
	}

	private String getCreateWonderfulTableSql() {
    	StringBuilder sb = new StringBuilder();
    	// Rows get an AUTOINCREMENT key, subFlag stores a text flag defaulting to 'false', and
    	// entity is stored as a blob.
    	sb.append("create table ").append("wonderful_program_content").append("(").append("primaryId integer primary key AUTOINCREMENT,");
    	sb.append("program_id").append(" varchar(64),");
		sb.append("name").append(" varchar(64),");
		sb.append("areas").append(" varchar(64),");
		sb.append("markets").append(" varchar(64),");
		sb.append("entity").append(" blob,");
		sb.append("summary").append(" varchar(64),");
		sb.append("subFlag").append(" varchar(6) default 'false',");
		sb.append("picUrl").append(" varchar(64))");
		return sb.toString();
	}

	private String getCreateWatchingTableSql() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("create table ").append("channel_watching_info").append("(").append("primaryId integer primary key AUTOINCREMENT,");
    	sb.append("channel_hash_code").append(" varchar(64),");
		sb.append("start_time").append(" long,");
		sb.append("end_time").append(" long)");

		return sb.toString();
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Logger.debug("SQLiteOpenHelper", "onUpgrade");

		// Every old version up to 12 enters this branch: it drops four tables not created
		// elsewhere here, then creates the appointment table.
		if(oldVersion <= 12) {
			StringBuilder sb = new StringBuilder();
			sb.append("drop table if exists ").append("channel").append(";");
			
			db.execSQL(sb.toString());

			sb = new StringBuilder();
			sb.append("drop table if exists ").append("program_content").append(";");
			
			db.execSQL(sb.toString());

			sb = new StringBuilder();
			sb.append("drop table if exists ").append("offline_program").append(";");
			
			db.execSQL(sb.toString());

			sb = new StringBuilder();
			sb.append("drop table if exists ").append("appoint_lubo_program").append(";");
			
			db.execSQL(sb.toString());

			db.execSQL(getCreateAppointTableSql());
		}

		// Old versions 1 and 2 get the watching and wonderful tables created in addition to the
		// first branch.
		if(oldVersion == 1) { // 需要新增两个表格
			db.execSQL(getCreateWatchingTableSql());
	    	db.execSQL(getCreateWonderfulTableSql());
		}
		
		if(oldVersion == 2) { // 需要新增两个表格
			db.execSQL(getCreateWatchingTableSql());
	    	db.execSQL(getCreateWonderfulTableSql());
		}
		
		// Dropping before creating lets the rebuild succeed whether or not each table exists, at
		// the cost of its rows.
		if(oldVersion == 3) {
			StringBuilder sb = new StringBuilder();
			sb.append("drop table if exists ").append("channel_watching_info").append(";");
			
			db.execSQL(sb.toString());
			
			db.execSQL(getCreateWatchingTableSql());
			
			sb = new StringBuilder();
			sb.append("drop table if exists ").append("wonderful_program_content").append(";");
			
			db.execSQL(sb.toString());
			
			db.execSQL(getCreateWonderfulTableSql());
		}
		
		// Old versions 4, 5 and 11 rebuild only the wonderful table; versions 6 to 10 and 12 run
		// only the first branch.
		if(oldVersion == 4) {
			StringBuilder sb = new StringBuilder();
			sb.append("drop table if exists ").append("wonderful_program_content").append(";");
			
			db.execSQL(sb.toString());
			
			db.execSQL(getCreateWonderfulTableSql());
		}
		
		if(oldVersion == 5) {
			StringBuilder sb = new StringBuilder();
			sb.append("drop table if exists ").append("wonderful_program_content").append(";");
			
			db.execSQL(sb.toString());
			
			db.execSQL(getCreateWonderfulTableSql());
		}
		
		if(oldVersion == 11) {
			StringBuilder sb = new StringBuilder();
			sb.append("drop table if exists ").append("wonderful_program_content").append(";");
			
			db.execSQL(sb.toString());
			
			db.execSQL(getCreateWonderfulTableSql());
		}

	}

}
