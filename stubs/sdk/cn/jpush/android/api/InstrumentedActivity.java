/*
 * 桩代码：极光推送 SDK 的替身（没有仓库提供该 SDK）。
 * 推送统计用的 Activity 基类，这里就是普通的 Activity。
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
