/*
 * Singleton stack of open activities: activities are pushed, removed, and on exit finished from
 * the newest down.
 */
package com.selnorex.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的 Activity 栈，退出应用时全部关闭
 */
public class FragmentActivityManager {

    private static FragmentActivityManager sActivityManager;

    /**
     * The most recently pushed activity is on top.
     */
    private Stack<Activity> mActivityStack = new Stack<Activity>();

    public static synchronized void initActivityManager() {
        if (sActivityManager == null) {
            sActivityManager = new FragmentActivityManager();
        }
    }

    public static FragmentActivityManager getActivityManager() {
        // Creates the instance on first use, so callers need not call initActivityManager first.
        initActivityManager();
        return sActivityManager;
    }

    public void pushActivity(Activity activity) {
        mActivityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        // Removes the first equal entry wherever it sits in the stack; an activity not in the
        // stack is ignored.
        mActivityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Finishes from newest to oldest and leaves the stack empty.
        while (!mActivityStack.isEmpty()) {
            mActivityStack.pop().finish();
        }
    }
}
