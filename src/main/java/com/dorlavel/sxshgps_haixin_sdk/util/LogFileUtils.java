package com.dorlavel.sxshgps_haixin_sdk.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志输出并写入SD卡 sxshgps/log/yyyy-MM-dd.txt（CommonMsg.LOG_WRITE_TO_FILE为true且SD卡可用时）
 */
public class LogFileUtils {

    public static void e(String tag, String msg) {
        L.e(tag, msg);
        if (CommonMsg.LOG_WRITE_TO_FILE) {
            write(tag, msg);
        }
    }

    private static synchronized void write(String tag, String msg) {
        String sdPath = SDCardUtils.getSDPath();
        if (sdPath == null) {
            return;
        }
        File dir = new File(sdPath, "sxshgps/log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String now = DateUtils.getCurrentDateStr3();
        File file = new File(dir, now.substring(0, 10) + ".txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(now + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            L.e("LogFileUtils", e.toString());
        }
    }
}
