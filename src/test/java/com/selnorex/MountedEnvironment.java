/*
 * Robolectric shadow for Environment that reports external storage as mounted, so code that checks
 * the SD card's state finds it available.
 */
package com.selnorex;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 设备的 SD 卡：Robolectric 默认报告外部存储已移除，这里在应用创建前就报告已挂载
 */
@Implements(Environment.class)
public class MountedEnvironment extends ShadowEnvironment {

    @Implementation
    protected static String getExternalStorageState() {
        return Environment.MEDIA_MOUNTED;
    }
}
