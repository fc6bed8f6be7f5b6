/*
 * Reads the version names of the running app and of a downloaded HaiLian.apk, compares dotted
 * version strings, and installs or deletes that APK. getCurVerName and getLocalVerName return
 * version strings that compareVersion can order. installLocalApk launches the system package
 * installer only when isSignedLikeInstalledApp finds that the APK's signatures match the running
 * app's. Most methods build the APK path from DOWNLOAD_HAILIAN_APK_PATH plus "HaiLian.apk", and
 * every method except apkInfo gets its Context from ContextUtil.get().
 */
package com.bradalor.hailianphone.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bradalor.hailianphone.cache.ContextUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class VersionUtils {

    private static final String TAG = "VersionUtils";
    /**
     * Absolute directory ending in a slash; each method appends "HaiLian.apk" itself.
     */
    public static final String DOWNLOAD_HAILIAN_APK_PATH= "/storage/emulated/0/Android/data/com.bradalor.hailianphone/files/Download/";


    /**
     * Only logs the archive's package name, version and label, and logs nothing if the file cannot
     * be parsed as a package.
     */
    public static void apkInfo(String absPath, Context context){
        PackageManager pm = context.getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath,PackageManager.GET_ACTIVITIES);

        if(pkgInfo != null){
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            String packageName = appInfo.packageName;  //得到安装 包名
            String version = pkgInfo.versionName ;       //得到版本信息
            String appName = pm.getApplicationLabel(appInfo).toString();
            String pkgInfoStr = String.format("PackageName:%s, Vesion: %s, AppName: %s", packageName, version, appName);
            Logger.i(TAG, String.format("jdoe UpdateService PkgInfo: %s", pkgInfoStr));
        }
    }

    //获取手机上存储的apk版本
    public static String getLocalVerName() {

        String absPath = DOWNLOAD_HAILIAN_APK_PATH + "HaiLian.apk";

        PackageManager pm = ContextUtil.get().getPackageManager();
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(absPath,PackageManager.GET_ACTIVITIES);
        // Default returned when the archive is missing or unreadable, so callers always get a
        // string to compare.
        String version = "0.00.000";
        if(pkgInfo != null){
            ApplicationInfo appInfo = pkgInfo.applicationInfo;
            String packageName = appInfo.packageName;  //得到安装 包名
            version = pkgInfo.versionName ;       //得到版本信息
            String appName = pm.getApplicationLabel(appInfo).toString();
            String pkgInfoStr = String.format("PackageName:%s, Vesion: %s, AppName: %s", packageName, version, appName);
            Logger.i(TAG, String.format("jdoe UpdateService PkgInfo: %s", pkgInfoStr));
        } else {
            Logger.i(TAG, "jdoe UpdateService PkgInfo is null");

        }
        Logger.i(TAG, "jdoe UpdateService getLocalVerName:" + version);
        return version;

    }

    //获取当前应用版本
    public static String getCurVerName() {
        PackageManager pm = ContextUtil.get().getPackageManager();
        String version = "0.00.000";
        try {
            // Flags 0 suffice because only versionName is read; a lookup failure keeps the
            // default.
            PackageInfo packInfo = pm.getPackageInfo(ContextUtil.get().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            Logger.d(TAG, "[UpdateService] checkAppVersion Exception: "+e.getMessage());
        }
        Logger.d(TAG, "[UpdateService] getCurVerName "+version);
        return version;
    }

    //安装本地apk
    public static void installLocalApk(){
        if (!isSignedLikeInstalledApp(new File(DOWNLOAD_HAILIAN_APK_PATH + "HaiLian.apk"))) {
            Logger.d(TAG, "[UpdateService] installLocalApk signature mismatch, skip install");
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From N on, a file URI cannot be handed to another app, so a FileProvider content URI
        // with a read grant is used instead; the authority must match the provider declared for
        // this app.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
            File apkFile = new File(DOWNLOAD_HAILIAN_APK_PATH + "HaiLian.apk");
            uri =  FileProvider.getUriForFile(ContextUtil.get(), "com.bradalor.hailianphone.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            Logger.d(TAG, "[UpdateService] installLocalApk Build.VERSION.SDK_INT>=N");
        } else {
            File file = new File(DOWNLOAD_HAILIAN_APK_PATH + "HaiLian.apk");
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            Logger.d(TAG, "[UpdateService] installLocalApk Build.VERSION.SDK_INT<N");
        }
        ContextUtil.get().startActivity(intent);
    }

    /**
     * Returns false, never throws, when either package has no signatures or any lookup fails.
     * Signatures are compared as sets, so order and duplicates do not matter.
     */
    private static boolean isSignedLikeInstalledApp(File apkFile) {
        try {
            Context context = ContextUtil.get();
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo ownInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (ownInfo.signatures == null || ownInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(ownInfo.signatures)));
        } catch (Exception e) {
            Logger.d(TAG, "[UpdateService] signature check Exception: " + e.getMessage());
            return false;
        }
    }



    /**
     * Compares numeric components left to right and returns their difference; "1.2.3" vs "1.10"
     * gives 2 - 10 = -8. A negative result means version1 is lower. Components that are not
     * numbers throw NumberFormatException.
     */
    public static int compareVersion(String version1, String version2) {
        // The -1 limit keeps trailing empty parts, so "1.2." yields three parts, the last counted
        // as 0.
        String[] arr1 = version1.split("\\.", -1);
        String[] arr2 = version2.split("\\.", -1);

        int lim = Math.min(arr1.length, arr2.length);
        int i = 0;
        while (i < lim) {
            int v1 = "".equals(arr1[i])?0 : Integer.parseInt(arr1[i]);
            int v2 = "".equals(arr2[i]) ? 0 :Integer.parseInt(arr2[i]);
            if (v1 != v2) {
                return v1 - v2;
            }
            i++;
        }
        // 两个版本号相等，则比较长度
        return arr1.length - arr2.length;
    }

    /**
     * Instance method, unlike the rest of the class.
     */
    public void deleteLocalApp() {
        // The copy in the public Downloads directory is deleted only when
        // HelpUtils.isUpdataVersion() is false and the SDK is below N. In every other case the
        // copy under DOWNLOAD_HAILIAN_APK_PATH is deleted.
        if(!HelpUtils.isUpdataVersion()&&Build.VERSION.SDK_INT< Build.VERSION_CODES.N) {
            File filename = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/HaiLian.apk");
            if(filename.exists()) {
                filename.delete();
                Logger.d("UpdateService", "[UpdateService] deleteLocalApp delete else success ");
            }
        }else {
            File filename = new File(DOWNLOAD_HAILIAN_APK_PATH + "HaiLian.apk");
            if(filename.exists()) {
                filename.delete();
                Logger.d("UpdateService", "[UpdateService] deleteLocalApp delete success ");
            }
        }
    }
}
