/*
 * Stores and reads a region hierarchy in a local SQLite table named region, whose rows hold an id,
 * a parent id (pid) and a name; top-level rows use pid '0'. insertAllRegion loads a nested
 * RegionEnitity tree, and setRegionListSuccess and isGetRegionListSuccess record in AppDataCache
 * that this load happened. The query methods list the children of a parent, count them, look up
 * ids by name, or join names into an address string. No state is kept between calls: each method
 * opens its own database through DBOpenHelper and closes it before returning.
 */
package com.selnorex.logic.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.framework.util.StringUtil;
import com.selnorex.data.cache.AppDataCache;
import com.selnorex.data.enitity.RegionEnitity;

import java.util.ArrayList;
import java.util.List;

public class AddressHelper {

	private static AddressHelper sAddressHelper;

	/**
	 * Lazily creates the single instance; the helper holds no other fields, so every call works
	 * only from its arguments and the database.
	 */
	public synchronized static AddressHelper getInstance() {
		if (sAddressHelper == null) {
			sAddressHelper = new AddressHelper();
		}
		return sAddressHelper;
	}
	/**
	 * Reads the "get_region_list" flag that setRegionListSuccess writes in AppDataCache; no code
	 * in this class sets it back to false.
	 */
	public boolean isGetRegionListSuccess(){
		return AppDataCache.getInstance().getBoolean("get_region_list");
	}
	
	public void setRegionListSuccess(){
		AppDataCache.getInstance().putBoolean("get_region_list",true);
		Log.e("cjlcjl", "保存城市数据库成功");
	}
	
	/**
	 * Deletes every region row in one statement; the database is closed only if it opened.
	 */
	public void clearRegion(Context context){
		DBOpenHelper dbHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from region");
			db.close();
		}
	}
	
	/**
	 * Returns false without touching the database for a null or empty list, and true once the rows
	 * are committed. Only three levels are walked: top-level entries, their children, and their
	 * grandchildren. For example, one province with two cities of three districts each writes 1 +
	 * 2 + 6 = 9 rows.
	 */
	public boolean insertAllRegion(Context context, List<RegionEnitity> regionList) {
		boolean issuccess = false;
		if (regionList == null || regionList.size() == 0)
			return issuccess;
		DBOpenHelper dbHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.e("start", System.currentTimeMillis()+"---");
		if (db.isOpen()) {
			// One compiled statement is reused for every row inside a single transaction;
			// clearBindings after each execute keeps one row's values from carrying into the next.
			String sql = "insert into region(id,pid,region_name) values(?,?,?)";
			db.beginTransaction();
			SQLiteStatement stmt = db.compileStatement(sql);
			// If any insert throws, setTransactionSuccessful is skipped, so endTransaction in
			// finally rolls back every row of this call and the exception propagates.
			try {
				for (int i = 0; i <regionList.size(); i++) {
					RegionEnitity enitity = regionList.get(i);
					String id = enitity.getId();
					String pid = enitity.getPid();
					String region_name = enitity.getRegion_name();
					stmt.bindString(1, id);
					stmt.bindString(2, pid);
					stmt.bindString(3, region_name);
					stmt.execute();
					stmt.clearBindings();
					// A null or empty child list skips the nested loop.
					if (enitity.getChildCategory() != null && enitity.getChildCategory().size() > 0) {
						for (int j = 0; j <enitity.getChildCategory().size(); j++) {
							RegionEnitity enitity1 = enitity.getChildCategory().get(j);
							id = enitity1.getId();
							pid = enitity1.getPid();
							region_name = enitity1.getRegion_name();
							stmt.bindString(1, id);
							stmt.bindString(2, pid);
							stmt.bindString(3, region_name);
							stmt.execute();
							stmt.clearBindings();
							if (enitity1.getChildCategory() != null && enitity1.getChildCategory().size() > 0) {
								for (int k = 0; k <enitity1.getChildCategory().size(); k++) {
									RegionEnitity enitity2 = enitity1.getChildCategory().get(k);
									id = enitity2.getId();
									pid = enitity2.getPid();
									region_name = enitity2.getRegion_name();
									stmt.bindString(1, id);
									stmt.bindString(2, pid);
									stmt.bindString(3, region_name);
									stmt.execute();
									stmt.clearBindings();
								}
							}
						}
					}
				}
				db.setTransactionSuccessful();
			} finally {
				stmt.close();
				db.endTransaction();
				db.close();
			}
			Log.e("end", System.currentTimeMillis()+"---");
			issuccess = true;
		}
		return issuccess;
	}

	/**
	 * Top-level rows are those with pid '0'. Columns are read by position, so the table must keep
	 * the order id, pid, region_name that insertAllRegion uses.
	 */
	public List<RegionEnitity> getAllProvince(Context context) {
		List<RegionEnitity> list = new ArrayList<RegionEnitity>();
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from region where pid='0'",
					null);

			while (cursor.moveToNext()) {
				RegionEnitity enitity = new RegionEnitity();
				String id = cursor.getString(0);
				String pid = cursor.getString(1);
				String name = cursor.getString(2);

				enitity.setId(id);
				enitity.setPid(pid);
				enitity.setRegion_name(name);

				list.add(enitity);
			}
			cursor.close();
			db.close();
		}

		return list;
	}
	
	/**
	 * Returns the direct children of prov_pid, or an empty list when none match. String.valueOf
	 * turns a null argument into the text "null", so a null id searches for pid "null".
	 */
	public List<RegionEnitity> getAllCityInProv(Context context,String prov_pid) {
		List<RegionEnitity> list = new ArrayList<RegionEnitity>();
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from region where pid=?",
					new String[] { String.valueOf(prov_pid) });

			while (cursor.moveToNext()) {
				RegionEnitity enitity = new RegionEnitity();
				String id = cursor.getString(0);
				String pid = cursor.getString(1);
				String name = cursor.getString(2);

				enitity.setId(id);
				enitity.setPid(pid);
				enitity.setRegion_name(name);
				
				


				list.add(enitity);
				
			}
			cursor.close();
			db.close();
		}

		return list;
	}	
/**
 * Same query as getAllCityInProv, applied one level down to list the areas under a city.
 */
public List<RegionEnitity> getAllAreaInCity(Context context,String city_pid) {
		List<RegionEnitity> list = new ArrayList<RegionEnitity>();
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from region where pid=?",
					new String[] { String.valueOf(city_pid) });

			while (cursor.moveToNext()) {
				RegionEnitity enitity = new RegionEnitity();
				String id = cursor.getString(0);
				String pid = cursor.getString(1);
				String name = cursor.getString(2);

				enitity.setId(id);
				enitity.setPid(pid);
				enitity.setRegion_name(name);
				
				


				list.add(enitity);
				
			}
			cursor.close();
			db.close();
		}

		return list;
	}
	
	
	/**
	 * Runs the same pid '0' query as getAllProvince, so it returns the top-level rows.
	 */
	public List<RegionEnitity> getAllCity(Context context) {
		List<RegionEnitity> list = new ArrayList<RegionEnitity>();

		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from region where pid='0'",
					null);

			while (cursor.moveToNext()) {
				RegionEnitity enitity = new RegionEnitity();
				String id = cursor.getString(0);
				String pid = cursor.getString(1);
				String name = cursor.getString(2);

				enitity.setId(id);
				enitity.setPid(pid);
				enitity.setRegion_name(name);
				
				


				list.add(enitity);
				
			}
			cursor.close();
			db.close();
		}

		return list;
	}

	/**
	 * Joins the names of the rows with the given province, city and area ids, adding "==" after
	 * the province and city names. For ids of province P, city C and area A the result is
	 * "P==C==A". An empty or "-1" cityId stops after the province and returns "P==". An empty or
	 * "-1" areaId returns "P==C==". An id that matches no row adds nothing.
	 */
	public String getAddress(Context context, String provId, String cityId,
			String areaId) {
		StringBuilder address = new StringBuilder();
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			// The reads run inside a transaction; each of the three return paths marks it
			// successful and ends it before closing the database.
			db.beginTransaction();
			Cursor cursor = db.rawQuery("select * from region where id= ?", new String[] { String.valueOf(provId) });
			while (cursor.moveToNext()) {
				String prov = cursor.getString(2);
				address.append(prov+"==");
			}
			cursor.close();
			if(StringUtil.isEmpty(cityId)||cityId.equals("-1")){
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return address.toString();
			}
			cursor = db.rawQuery("select * from region where id= ?", new String[] { cityId });
			while (cursor.moveToNext()) {
				// City rows named 市辖区 or 县 are left out, so in that case the result goes from
				// "P==" straight to the area name, as "P==A".
				if(!cursor.getString(2).equals("市辖区")&&!cursor.getString(2).equals("县")){
					String city = cursor.getString(2);
					address.append(city+"==");
				}
			}
			cursor.close();
			if(StringUtil.isEmpty(areaId)||areaId.equals("-1")){
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
				return address.toString();
			}
			cursor = db.rawQuery("select * from region where id= ?", new String[] { areaId });
			while (cursor.moveToNext()) {
				String country = cursor.getString(2);
				address.append(country);
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		return address.toString();
	}
	
	/**
	 * Counts rows whose pid equals the given id, which is the number of direct children; returns 0
	 * if the database did not open.
	 */
	public int getCitysCount(Context context,String pid){
		int count = 0;
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.beginTransaction();
			Cursor cursor = db.rawQuery("select count(*) from region where pid=?", new String[] { String.valueOf(pid) });
			cursor.moveToFirst();
			db.setTransactionSuccessful();
			db.endTransaction();
			count = cursor.getInt(0);
			cursor.close();
			db.close();
			
		}
		return count;
	}
	
	/**
	 * Finds regions whose name contains city anywhere (LIKE %city%) and caches the id of the first
	 * row returned as the city id, then stops. With no match, the previously cached id is kept. A
	 * % or _ inside city also acts as a wildcard.
	 */
	public void setCityId(Context context,String city){
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Log.e("hehe", "city="+city);
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from region where region_name like ?", new String[] { "%" + city + "%" });
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				AppDataCache.getInstance().setCityId(id);
				Log.e("hehe", "cityid="+id);
				break;
			}
			cursor.close();
			db.close();
		}
	}
	/**
	 * Same contains-match as setCityId, but returns the first id instead of caching it. Returns an
	 * empty string when nothing matches or the database did not open.
	 */
	public String getAddressId(Context context,String region_name){
		String id = "";
		DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select id from region where region_name like ?", new String[] { "%" + region_name + "%" });
			if (cursor.moveToNext()) {
				id = cursor.getString(0);
			}
			cursor.close();
			db.close();
		}
		
		return id;
	}
}
