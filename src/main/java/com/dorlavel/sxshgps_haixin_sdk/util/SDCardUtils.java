/*
 * Chooses directories for cache, APK and HTTP-log files. External storage is preferred when its
 * state is MEDIA_MOUNTED; otherwise the app's internal cache directory is used. getDirByFlag is
 * the public entry: a flag selects either an "sxshgps" subfolder of the storage root, created on
 * demand through mkdirOrFile, or a named subfolder of getCacheDir(). The Context overload of
 * isAvailable also shows a toast when storage is not mounted.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class SDCardUtils {
    static final String DIR_APK  = "apk";
    static final String DIR_CASH = "cash";
    static final String DIR_HTTP_LOG = "httpLog";

    /**
     * These are the flags for getDirByFlag. Only DIR_LOG_FLAG and DIR_APK_FLAG have external
     * locations, so DIR_CASH_FLAG always resolves inside the internal cache.
     */
    public static final int    DIR_LOG_FLAG = 2;
    public static final int    DIR_APK_FLAG = 3;
    public static final int    DIR_CASH_FLAG = 1;
    static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (isAvailable() == true) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            L.e("sd卡提示" , "Can't define system cache directory! The app should be re-installed.");
        }

        return appCacheDir;
    }

    /**
     * Builds Android/data/<package>/cache from the storage root and creates it if missing. The
     * File is returned even when mkdirs fails.
     */
    static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            mkdirOrFile(appCacheDir);
        }
        return appCacheDir;
    }

    /**
     * 获取文件目录
     */
    public static File getDirByFlag(Context context,int dirFlag){
        File cacheDir = null;
        if (isAvailable() == true) {
            cacheDir = returnExtFileByFlag(dirFlag);
        }
        if (cacheDir == null) {
            // The internal fallback is not created here. Flag 1 gives getCacheDir()/cash, while
            // flag 3 with mounted storage gives <root>/sxshgps/apk. A flag outside 1 to 3 gets a
            // null child name, which the File constructor rejects with NullPointerException.
            cacheDir = new File(context.getCacheDir() , getDirStrByFlag(dirFlag));
        }
        if (cacheDir == null) {
            L.e("sd卡提示" , "Can't define system cache directory! The app should be re-installed.");
        }
        return cacheDir;
    }
    /**
     * 获取扩展目录
     */
    private static File returnExtFileByFlag(int dirFlag){
        switch (dirFlag){
            case DIR_LOG_FLAG:
                return getExternalLogDir();
            case DIR_APK_FLAG:
                return getExternalApkDir();
            default:return null;
        }
    }
    private static String getDirStrByFlag(int dirFlag){
        switch (dirFlag){
            case DIR_CASH_FLAG:
                return DIR_CASH;
            case DIR_LOG_FLAG:
                return DIR_HTTP_LOG;
            case DIR_APK_FLAG:
                return DIR_APK;
            default:return null;
        }
    }
    /**
     * 获取根目录
     */
    static File getRootDirectory() {
        if (isAvailable() == true) {
            return Environment.getExternalStorageDirectory();
        }
       return  null;
    }
    /**
     * Works like getRootDirectory() but goes through isAvailable(ctx), so an unmounted card also
     * shows a toast.
     */
    static File getRootDirectory(Context ctx) {
        if (isAvailable(ctx) == true) {
            return Environment.getExternalStorageDirectory();
        }
        return  null;
    }
    /**
     * 获取根目录(SD卡路径)
     */
    public static String getSDPath(){
        String sd_dir = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            //判断sd卡是否存在
            sd_dir = Environment.getExternalStorageDirectory().toString(); //获取根目录(SD卡路径)
        }else{
            L.e("sd卡提示", "sdcard UN_MOUNTABLE，please checkout sdcard");
        }
        return sd_dir;
    }
    public static String getRootPath(Context ctx){
        File file =  getRootDirectory(ctx);
        if(file != null){
            return file.getPath();
        }else{
            return null;
        }

    }
    static public boolean isAvailable() {
        boolean b = getState().equals(Environment.MEDIA_MOUNTED);
        return b;
    }


    static public boolean isAvailable(Context ctx) {
        boolean b = getState().equals(Environment.MEDIA_MOUNTED);
        if (b == false) {
            Toast.makeText(ctx, "SD卡不可用", Toast.LENGTH_SHORT).show();
        }
        return b;
    }

    static public String getState() {
        return Environment.getExternalStorageState();
    }



    /**
     * 存在则返回true，否则返回创建结果
     */
    private static boolean mkdirOrFile(File dir) {
        // Returns true for an existing directory, otherwise the result of mkdirs, which also
        // creates missing parents.
        if (!dir.exists()) {
            boolean mk = dir.mkdirs();
            return mk;
        }
        return true;
    }

    public static File getExternalApkDir() {
        // getDirByFlag only reaches this after isAvailable() returned true, so getRootDirectory()
        // is non-null on that path.
        File dir = new File(new File(getRootDirectory(), "sxshgps"), DIR_APK);
        mkdirOrFile(dir);
        return dir;
    }

    private static File getExternalLogDir() {
        File dir = new File(new File(getRootDirectory(), "sxshgps"), DIR_HTTP_LOG);
        mkdirOrFile(dir);
        return dir;
    }

}
