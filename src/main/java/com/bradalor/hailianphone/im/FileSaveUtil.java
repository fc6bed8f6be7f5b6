package com.bradalor.hailianphone.im;

import android.os.Environment;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import hisense.phone.monitor.utils.CommonUtils;
import hisense.phone.monitor.utils.ContextUtil;
import hisense.phone.monitor.utils.DeviceUtil;
import hisense.phone.monitor.utils.DocumentUtil;
import hisense.phone.monitor.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Files of a recording scene (the scene gives the name): videos under DCIM/Camera/Video and
 * pictures under DCIM/Camera/Image, one folder a day, as the other recordings, so the upload
 * finds them. A SOS recording gets the prefix "SOS_".
 */
public class FileSaveUtil {
    private static final String TAG = "FileSaveUtil";

    /** A scene video on the document tree (external storage). */
    public static DocumentFile takeSceneDocFile(String name, boolean isSOS, String suffix) {
        File file = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + FileUtil.DCIM_DIR_NAME
                + FileUtil.VIDEO_DIR_NAME + "/" + folderName() + "/" + fileName(name, isSOS, suffix));
        return DocumentUtil.createFile(ContextUtil.get(), file, "video");
    }

    /** A scene picture on the document tree (external storage). */
    public static DocumentFile takeSceneImgDocFile(String name, boolean isSOS, String suffix) {
        File file = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + FileUtil.DCIM_DIR_NAME
                + FileUtil.PIC_DIR_NAME + "/" + folderName() + "/" + fileName(name, isSOS, suffix));
        return DocumentUtil.createFile(ContextUtil.get(), file, "image");
    }

    /** A scene video in the public DCIM folder; null when it can't be written. */
    public static File getSceneFile(String name, boolean isSOS, String suffix) {
        return fileIn(FileUtil.VIDEO_DIR_NAME, fileName(name, isSOS, suffix));
    }

    /** A scene picture in the public DCIM folder; null when it can't be written. */
    public static File getSceneImgFile(String name, String suffix) {
        return fileIn(FileUtil.PIC_DIR_NAME, fileName(name, false, suffix));
    }

    private static File fileIn(String dirName, String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + dirName + "/" + folderName());
        if (DeviceUtil.isExtStorage()) {
            dir = new File(CommonUtils.getDocRootPath(ContextUtil.get()) + FileUtil.DCIM_DIR_NAME
                    + dirName + "/" + folderName());
        }
        dir.mkdirs();
        if (!dir.canWrite()) {
            Log.i(TAG, "dir is not writable: " + dir.getAbsolutePath());
            return null;
        }
        return new File(dir, fileName);
    }

    private static String fileName(String name, boolean isSOS, String suffix) {
        return (isSOS ? "SOS_" : "") + name + suffix;
    }

    private static String folderName() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }
}
