/*
 * Stores the running Application in a static field from onCreate on; getInstance returns null
 * before that.
 */
package com.framework.base;

import android.app.Application;

public class BaseApplication extends Application {

	private static BaseApplication sInstance;

	public static BaseApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}
}
