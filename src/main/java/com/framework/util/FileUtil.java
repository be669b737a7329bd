/*
 * File helpers: a timestamp-based photo file name and a byte-for-byte file copy.
 */
package com.framework.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {

    /**
     * 拍照文件名，按时间命名
     */
    public static String getPhotoFileName() {
        // Second precision, so two calls within the same second return the same name; the form is
        // IMG_yyyyMMdd_HHmmss.jpg.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * 复制文件，失败时只打印异常
     */
    public static void copyFile(String fromPath, String toPath) {
        // An existing file at toPath is overwritten; if an exception occurs, the target may be
        // left partly written.
        try {
            InputStream in = new FileInputStream(fromPath);
            OutputStream out = new FileOutputStream(toPath);
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
