/*
 * Checks that the cache size shown in the personal centre adds up the app cache directory and the
 * image cache folder with a unit suffix, and that clearing removes both.
 */
package com.selnorex;

import android.app.Application;

import com.selnorex.app.SdcardConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CacheUtilTest extends AppTestCase {

    /** 个人中心显示并清除的缓存：应用缓存和图片缓存目录的总大小 */
    @Test
    public void cacheSizeCountsAllCacheFoldersAndClearEmptiesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first removes leftovers, so the total counts only the two files written here.
        CacheUtil.clearAllCache(app);
        write(new File(app.getCacheDir(), "a/b.tmp"), 1024);
        File image = new File(SdcardConfig.CACHE_FOLDER, "img");
        write(image, 2048);
        // 1024 + 2048 = 3072 bytes, which is 3 KiB and is shown as "3.00K".
        assertEquals("3.00K", CacheUtil.getTotalCacheSize(app));

        CacheUtil.clearAllCache(app);
        assertEquals("0B", CacheUtil.getTotalCacheSize(app));
        assertFalse(image.exists());
    }

    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }
}
