/*
 * Creates the local SQLite file with two tables, one for regions and one for search records.
 * SQLiteOpenHelper calls onCreate on the first open and onUpgrade when DB_VERSION rises.
 */
package com.selnorex.logic.business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：region 地区表，search 搜索记录表
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "selnorex.db";
	/**
	 * Raising this number makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	private static final int DB_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists region(id varchar(20), pid varchar(20), region_name varchar(50))");
		db.execSQL("create table if not exists search(id varchar(20), content varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Re-runs the create statements. Because they use "if not exists", existing tables and
		// their rows are left as they are, and only missing tables are added.
		onCreate(db);
	}
}
