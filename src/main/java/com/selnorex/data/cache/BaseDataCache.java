/*
 * Typed get and put over one private SharedPreferences file. Each put commits on its own, and each
 * get returns a fixed default for a missing key.
 */
package com.selnorex.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值缓存，保存在名为 cacheName 的 SharedPreferences 中
 */
public class BaseDataCache {
    private static final String DEFAULT_CACHE_NAME = "BaseDataCache";

    private SharedPreferences mPreferences;

    public BaseDataCache(Context appContext) {
        this(appContext, DEFAULT_CACHE_NAME);
    }

    public BaseDataCache(Context appContext, String cacheName) {
        // MODE_PRIVATE limits the file to this app.
        mPreferences = appContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes to disk synchronously, so each put blocks the calling thread.
        mPreferences.edit().putString(key, value).commit();
    }

    /** 没有值时返回 "" */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return mPreferences.getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return mPreferences.getInt(key, 0);
    }

    /** SharedPreferences 没有 double，按 long 位存 */
    public void putDouble(String key, double value) {
        // The raw IEEE 754 bits are stored, so the value comes back exactly.
        mPreferences.edit().putLong(key, Double.doubleToLongBits(value)).commit();
    }

    public double getDouble(String key) {
        // A missing key defaults to the bits of 0.0, which reads back as 0.0.
        return Double.longBitsToDouble(mPreferences.getLong(key, Double.doubleToLongBits(0)));
    }
}
