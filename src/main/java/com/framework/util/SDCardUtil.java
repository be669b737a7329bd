/*
 * True only for MEDIA_MOUNTED; a read-only mount reports a different state and gives false.
 */
package com.framework.util;

import android.os.Environment;

public class SDCardUtil {

    /**
     * SD 卡是否已挂载
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
