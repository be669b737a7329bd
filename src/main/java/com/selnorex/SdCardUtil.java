/*
 * Creates the app's SD-card folders through SdcardConfig when external storage is mounted and does
 * nothing otherwise.
 */
package com.selnorex;

import android.content.Context;

import com.framework.util.SDCardUtil;
import com.selnorex.app.SdcardConfig;

public class SdCardUtil {

    /**
     * 有 SD 卡时建好应用目录
     */
    public static void initFileDir(Context context) {
        if (SDCardUtil.hasSDCard()) {
            SdcardConfig.getInstance().initSdcard();
        }
    }
}
