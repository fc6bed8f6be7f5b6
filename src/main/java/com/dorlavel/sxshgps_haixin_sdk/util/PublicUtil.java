/*
 * Static Android helpers that read version data for the running app or an APK file, read phone
 * identifiers from TelephonyManager, read values cached in the "SharedPreferences_Common" store,
 * decrypt through AesUtils, and turn strings into MD5 or hex text. getMileage estimates the ground
 * distance in meters between two latitude/longitude points from the static WGS84 radius and
 * flattening fields. The methods share no mutable state and can be called in any order.
 * getDeviceInfo and getIpAddress read the same preferences file under different keys.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dorlavel.sxshgps_haixin_sdk.bean.Common_DeviceInfoBean;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PublicUtil {
    static double M_PI = 3.141592653589793;  // PI
    double EARTH_WGS84_B = 6356752.3142; /* WGS84 Semi-minor axis */
    double EARTH_WGS84_E2 = 0.00669437999013; /* WGS84 Eccentricity squared */
    double EARTH_WGS84_MPM = 1852.0; /* meters per nautical mile */
    static double EARTH_WGS84_A = 6378137.0; /* WGS84 Equatorial radius in meters */
    static double EARTH_WGS84_FLATTENING = 298.257223563; /* WGS84 1/Flattening */
    /**
     * Parses the APK at absPath without installing it and returns its versionName, or null when
     * getPackageArchiveInfo cannot read the file. The label, package name and version are only
     * logged, and the icon is loaded and then discarded.
     */
    public static String apkInfoVersion(String absPath,Context ctx){
        String version = null;

        Log.e("aaaaaaaaaaaaa", "absPath:" + absPath);
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets the PackageManager load the label and
            // icon resources from the file itself.
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;

            String appName = pm.getApplicationLabel(appInfo).toString(); //得到应用名
            String packageName = appInfo.packageName; //得到包名
            version = info.versionName; //得到版本信息
            pm.getApplicationIcon(appInfo);//得到图标信息
            appInfo.loadIcon(pm);
            String pkgInfoStr = String.format("PackageName:%s, Vesion: %s, AppName: %s", packageName, version, appName);
            Log.e("aaaaaaaaaaaaa", "pkgInfoStr:" + pkgInfoStr);
        }
        return version;
    }
    /**
     * Maps null or empty to "" and returns any other string unchanged, so callers need no null
     * check.
     */
    public static String checkoutEmpty(String str){
        if(str == null || str.isEmpty()){
            return "";
        }else{
            return str;
        }
    }
    /**
     * Returns null both for empty input and when AesUtils.decrypt throws, so a missing value and a
     * failed decryption look the same.
     */
    public static String decrypt(String password,String unDecryptstr){
        try{
            if(TextUtils.isEmpty(unDecryptstr)){
                return null;
            }else{
                return AesUtils.decrypt(password,unDecryptstr);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the JSON text stored under "device_info" into Common_DeviceInfoBean with fastjson,
     * passing null as the default for an absent key.
     */
    public static Common_DeviceInfoBean getDeviceInfo(Context ctx){
        SharedPreferencesHelper helper = new SharedPreferencesHelper(ctx, "SharedPreferences_Common");
        return JSONObject.parseObject((String)helper.getSharedPreference("device_info",null)
                                        ,Common_DeviceInfoBean.class);
    }
    /**
     * 获取手机IMEI
     * @return  手机IMEI
     */
    public static String getIMEICode(Context context) {
        String imei="";
        TelephonyManager TelephonyMgr = null;
        try {
            TelephonyMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getImei(int) is looked up by reflection and called for slot 0. If the lookup, the
            // call or the cast throws, the trace is printed and "" is returned.
            Method m =TelephonyMgr.getClass().getMethod("getImei", int.class);
            imei = (String) m.invoke(TelephonyMgr, 0);

            L.e("机串imei", imei);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }
    /**
     * Returns the subscriber ID when the SIM serial exists and is shorter than 20 characters, or
     * the serial if the subscriber ID is empty. Otherwise it returns the serial as is, which may
     * be null.
     */
    public static String getSIMCode(Application application) {
        TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getSimSerialNumber();
        String imsi = telephonyManager.getSubscriberId();
        if(imei != null && imei.length() < 20){

            if(TextUtils.isEmpty(imsi)){
                imsi = imei;
            }
            return imsi;
        }
        return imei;
    }

    public static String getIpAddress(Context ctx){
        SharedPreferencesHelper helper = new SharedPreferencesHelper(ctx, "SharedPreferences_Common");
        return (String)helper.getSharedPreference("ip_address",null);
    }
    /**
     * Returns 0 for a null context or a failed package lookup. getVersionName below does the same
     * with "".
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "";
            }
        }

        return versionName;
    }
    /**
     * 将字符串的MD5值生成新的字符串返回
     */
    public static String md5(final String srcStr) {
        // Empty or null input yields "" rather than the digest of zero bytes. The bytes come from
        // the platform default charset.
        if (TextUtils.isEmpty(srcStr)) return "";
        StringBuilder hexString = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(srcStr.getBytes());
            for (byte b : hash) {
                // Masking with 0xFF drops the sign extension of negative bytes, and a lone digit
                // is padded with '0' so each byte gives two characters. For example, 0x0F becomes
                // "0f", and the 16-byte digest becomes 32 characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static int str2HexInt(String tempString){
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = tempString.getBytes();
        int bit;
        for (int i = 0; i < bs.length; i++) {
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(chars[bit]);
            bit = bs[i] & 0x0f;
            sb.append(chars[bit]);
        }
        return 0;
    }

    /**
     * Takes the central angle between the points from the spherical law of cosines, then adds a
     * flattening correction and scales to meters. Math.min(1, ...) keeps rounding error above 1
     * out of acos. Example: (0,0) to (0,1) gives an angle of 0.0174533 rad. Sum and diff are both
     * 0, so the correction is 0 and the result is about 111319.5 m.
     */
    public static  double getMileage(double latitude1, double longitude1, double latitude2,
                                       double longitude2) {
        double w1 = latitude1 * M_PI / 180;
        double j1 = longitude1 * M_PI / 180;
        double w2 = latitude2 * M_PI / 180;
        double j2 = longitude2 * M_PI / 180;

        // 球面中心角（弧度）
        double distance = Math.acos(Math.min(1, (Math.sin(w1) * Math.sin(w2) + Math.cos(w1)
                * Math.cos(w2) * Math.cos(j1 - j2))));
        // Identical points return at once, which also keeps the later division by (1 -
        // cos(distance)) away from zero.
        if (distance == 0) {
            return 0;
        }

        double sum = Math.sin(w1) + Math.sin(w2);
        double diff = Math.sin(w1) - Math.sin(w2);
        double correction = ((Math.sin(distance) * 3) - distance) * sum * sum / (Math.cos(distance) + 1)
                - ((Math.sin(distance) * 3) + distance) * diff * diff / (1 - Math.cos(distance));

        double l = EARTH_WGS84_A;
        // a / (4 * inverse flattening) is about 5346.1 m, the scale applied to the dimensionless
        // correction.
        double l_f = l / (EARTH_WGS84_FLATTENING * 4);   // a * flattening / 4
        double distance_2 = distance * l + l_f * correction;

        return distance_2;
    }
    /**
     * 获取手机品牌型号
     */
    public static final String getPhoneModel() {
        String phoneModel = Build.MODEL;
        phoneModel = phoneModel == null ? "" : phoneModel;
        return phoneModel;
    }

    /**
     * 获取android系统版本号
     */
    public static String getSystemVersion() {
        String phoneVersion = android.os.Build.VERSION.RELEASE;
        return phoneVersion;
    }
    //字符串转Hex
    public static String stringToHexString(String str){
        // Appends each char code in hex without padding. "A1" gives "4131", but a newline (code
        // 10) gives just "a", so the output cannot be split back into characters by fixed width.
        StringBuffer sb = new StringBuffer();
        int value = 0;
        for (int i=0;i<str.length();i++){
            value = str.charAt(i);
            String str1 = Integer.toHexString(value);
            sb.append(str1);
        }
        return sb.toString();
    }

}
