/*
 * 桩代码：极光推送 SDK 的替身（没有仓库提供该 SDK）。
 * 只有应用调用的成员；推送服务不在本机，初始化什么也不做。
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, whereas JPush's init starts its push service.
     */
    public static void init(Context context) {
    }
}
