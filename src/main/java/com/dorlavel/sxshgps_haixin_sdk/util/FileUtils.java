package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 卡串文件（AndroidQ以上无法读取机串卡串时由SDK生成）：第一行、第二行为两个随机卡串，第三行为标记"0"（已保存过）
 */
public class FileUtils {
    private static final String CARD_FILE = "sxshgps_card.txt";

    /** 读取卡串文件各行；无文件或读取失败时返回空数组 */
    public static String[] readTxtFile(Context context) {
        File file = new File(context.getFilesDir(), CARD_FILE);
        if (!file.exists()) {
            return new String[0];
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\n");
        } catch (IOException e) {
            L.e("FileUtils", "卡串文件读取失败：" + e);
            return new String[0];
        }
    }

    /** 保存卡串（每行一个）并加上标记行 */
    public static void write(Context context, String codes) throws IOException {
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), CARD_FILE), false)) {
            writer.write(codes + "\n0\n");
        }
    }
}
