package com.bradalor.hailianphone.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bradalor.hailianphone.upload.FileBean;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files of the terminal: reading a small config file, copying an asset folder out, listing and
 * deleting folders, and showing a head image.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /** The lines of a text file joined without line ends; null when it cannot be read. */
    public static String readFileByLines(File file) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line.trim());
            }
        } catch (IOException e) {
            Logger.e(TAG, "readFileByLines " + e.getMessage());
            return null;
        }
        return sb.toString();
    }

    /** Copies the asset folder (or file) assetPath with everything under it to destPath. */
    public static void copyFilesFromAssets(Context context, String assetPath, String destPath) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetPath);
            if (names != null && names.length > 0) {
                File dir = new File(destPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    Logger.e(TAG, "copyFilesFromAssets cannot create " + destPath);
                    return;
                }
                for (String name : names) {
                    copyFilesFromAssets(context, assetPath + "/" + name, destPath + "/" + name);
                }
            } else {
                try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(destPath)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "copyFilesFromAssets " + assetPath + ": " + e.getMessage());
        }
    }

    /**
     * Every file under dir (folders searched through), one bean each, with its path also as the
     * bean's child-file entry. Null when dir is no folder.
     */
    public static List<FileBean> ergodicFile(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        List<FileBean> list = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                List<FileBean> sub = ergodicFile(file);
                if (sub != null) {
                    list.addAll(sub);
                }
            } else {
                FileBean bean = new FileBean();
                bean.setName(file.getName());
                bean.setPath(file.getAbsolutePath());
                bean.setSize(file.length());
                bean.setModifyTime(file.lastModified());
                bean.setChildFiles(file.getAbsolutePath());
                list.add(bean);
            }
        }
        return list;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Shows the head image at headImg (a URL or file) in view, the placeholder until it loads or when there is none. */
    public static void setHeadImg(Context context, String headImg, ImageView view, int placeholder) {
        if (TextUtils.isEmpty(headImg)) {
            view.setImageResource(placeholder);
            return;
        }
        Glide.with(context).load(headImg).placeholder(placeholder).error(placeholder).into(view);
    }
}
