/*
 * Lazily created singleton that writes each entry to logcat at error level and, if external
 * storage is mounted, also appends a timestamped line to log.txt in SdcardConfig.ROOT_FOLDER.
 */
package com.framework.util;

import com.selnorex.app.SdcardConfig;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 调试日志：写到 logcat，有 SD 卡时追加到应用目录的 log.txt
 */
public class LogFile {

    private static LogFile sLogFile;

    public static synchronized LogFile getInstance() {
        if (sLogFile == null) {
            sLogFile = new LogFile();
        }
        return sLogFile;
    }

    public void debugLog(String content, String tag) {
        LogUtil.e(tag, content);
        // With no storage mounted, only logcat gets the entry.
        if (!SDCardUtil.hasSDCard()) {
            return;
        }
        try {
            // true opens the file for appending; it is reopened and closed for every entry.
            FileWriter writer = new FileWriter(SdcardConfig.ROOT_FOLDER + "/log.txt", true);
            writer.write(DateTimeUtil.getEventTime() + " " + tag + ": " + content + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
