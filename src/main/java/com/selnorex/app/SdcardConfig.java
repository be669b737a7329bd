/*
 * Fixed folder paths under the external storage root and a singleton that creates the cache and
 * photo folders.
 */
package com.selnorex.app;

import android.os.Environment;

import java.io.File;

/**
 * 应用在 SD 卡上的目录
 */
public class SdcardConfig {
    /**
     * Computed once at class load from the external storage directory.
     */
    public static final String ROOT_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixnetix";
    /** 图片缓存目录 */
    public static final String CACHE_FOLDER = ROOT_FOLDER + "/cache";
    /** 拍照和保存的图片目录 */
    public static final String PHOTO_FOLDER = ROOT_FOLDER + "/photo";

    private static SdcardConfig sSdcardConfig;

    public static synchronized SdcardConfig getInstance() {
        if (sSdcardConfig == null) {
            sSdcardConfig = new SdcardConfig();
        }
        return sSdcardConfig;
    }

    /**
     * 创建应用目录
     */
    public void initSdcard() {
        // mkdirs also creates ROOT_FOLDER when needed; its false result, when the folder exists or
        // cannot be made, is ignored.
        new File(CACHE_FOLDER).mkdirs();
        new File(PHOTO_FOLDER).mkdirs();
    }
}
