/*
 * Stores search strings per id in the search table reached through DBOpenHelper, using one lazily
 * created shared instance. Each method opens a new writable database, runs one statement and
 * closes it, so no connection is held between calls.
 */
package com.selnorex.logic.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.framework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 搜索记录数据库处理类
 */
public class SearchHistoryHelper {

	private static SearchHistoryHelper sSearchHistoryHelper;

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized SearchHistoryHelper getInstance() {
		if (sSearchHistoryHelper == null) {
			sSearchHistoryHelper = new SearchHistoryHelper();
		}
		return sSearchHistoryHelper;
	}

	/**
	 * 清空搜索历史
	 */
	public void clearSearchHistory(Context context, String id) {
		SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
		if (db.isOpen()) {
			// Deletes only this id's rows. String.valueOf turns a null id into the text "null",
			// which matches how insertSearch stores such rows.
			db.execSQL("delete from search where id=?", new Object[] { String.valueOf(id) });
			db.close();
		}

	}

	/**
	 * 添加搜索历史
	 * 
	 * @param search
	 *            搜索内容
	 */
	public void insertSearch(Context context, String search, String id) {
		// Empty searches are skipped. Repeated searches are inserted again, because no duplicate
		// check is made here.
		if (!StringUtil.isEmpty(search)) {
			SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
			if (db.isOpen()) {
				db.execSQL("insert into search(id,content) values(?,?)", new Object[] { String.valueOf(id), search });
				db.close();
			}
		}
	}

	/**
	 * 查询当前用户搜索内容
	 */
	public List<String> getSearchHistory(Context context, String id) {
		List<String> searchList = new ArrayList<String>();
		SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
		if (db.isOpen()) {
			// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
			Cursor cursor = db.rawQuery("select content from search where id=?", new String[] { String.valueOf(id) });
			while (cursor.moveToNext()) {
				searchList.add(cursor.getString(0));
			}
			cursor.close();
			db.close();
		}
		return searchList;
	}

}
