/*
 * Makes sure the database file and its tables exist by opening the database once.
 */
package com.selnorex.logic.business;

import android.content.Context;

public class DatabaseHelper {

	private Context mContext;

	public DatabaseHelper(Context context) {
		mContext = context;
	}

	/**
	 * 打开数据库，不存在的表由 DBOpenHelper 创建
	 */
	public void createTable() {
		// Opening for write makes SQLiteOpenHelper run onCreate or onUpgrade if needed; the handle
		// is closed at once because only that side effect matters here.
		new DBOpenHelper(mContext).getWritableDatabase().close();
	}
}
