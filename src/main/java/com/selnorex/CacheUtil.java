/*
 * Reports and clears the app's cache, taken as the internal cache dir, the external cache dir and
 * SdcardConfig.CACHE_FOLDER. Sizes are summed recursively and formatted with a unit; clearing
 * empties each directory but keeps the directory itself.
 */
package com.selnorex;

import android.content.Context;

import com.selnorex.app.SdcardConfig;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存：应用缓存目录、外部缓存目录和图片缓存目录
 */
public class CacheUtil {

    /**
     * Sum over the three directories, e.g. 1536 bytes in total returns "1.50K".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : getCacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        for (File dir : getCacheDirs(context)) {
            deleteContents(dir);
        }
    }

    private static File[] getCacheDirs(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable; both helpers
        // treat null as empty.
        return new File[] { context.getCacheDir(), context.getExternalCacheDir(), new File(SdcardConfig.CACHE_FOLDER) };
    }

    /**
     * Missing paths count as 0; a file counts its length, and a directory counts the sum of its
     * children.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Recurses before each delete so directories are empty when deleted; the directory passed in
     * is kept.
     */
    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteContents(file);
            file.delete();
        }
    }

    /**
     * 字节数格式化为 B、K、M、G，保留两位小数
     */
    private static String getFormatSize(double size) {
        String[] units = { "B", "K", "M", "G" };
        int unit = 0;
        // Stops at G, so sizes over 1024 G are shown as thousands of G.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes are shown whole and larger units with two decimals rounded half up, e.g. 500 gives
        // "500B" and 1536 gives "1.50K".
        return new BigDecimal(size).setScale(unit == 0 ? 0 : 2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
