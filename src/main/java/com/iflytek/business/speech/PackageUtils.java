/*
 * Supplies information about the host app: it looks up a content provider's authority in the app's
 * own manifest, reads its package name, and caches label, package name and version details for
 * callers to attach to requests. The appid, app key and user id are held in static fields, so
 * setting them on any instance changes what every instance returns.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import java.util.HashMap;

public class PackageUtils {
    private static final String TAG = "PackageInfo";

    public static final String KEY_CALLER_NAME = "caller.name";
    public static final String KEY_CALLER_PKG_NAME = "caller.pkg";
    public static final String KEY_CALLER_VER_NAME = "caller.ver.name";
    public static final String KEY_CALLER_VER_CODE = "caller.ver.code";
    public static final String KEY_CALLER_APPID = "caller.appid";
    public static final String KEY_CALLER_APP_KEY = "key";
    public static final String KEY_CALLER_USRID = "usrid";

    private static PackageUtils mInstance = null;
    private Context mContext = null;
    private HashMap<String, String> callerHashMap = new HashMap<String, String>();
    
    private static String mAppId = "YOUR_APP_ID";
	private static String mAppKey = "";
	private static String mUserid = "YOUR_USER_ID";
    
    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static PackageUtils getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new PackageUtils(context);
        }
        
        return mInstance;
    }

    /**
     * Matches provider against the name of each provider declared by this package and returns its
     * authority. Returns null when provider is empty, nothing matches, or the package lookup
     * throws.
     */
    public static String getProviderAuthority(Context context, String provider) {
        Logging.d(TAG, "getProviderAuthority " + provider);
        if (TextUtils.isEmpty(provider)) {
            return null;
        }
        
        String authority = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providerInfos = packageInfo.providers;
            if (null == providerInfos || providerInfos.length == 0) {
                Logging.w(TAG, "providerInfos is empty");
            } else {
                for (ProviderInfo info : providerInfos) {
                    if (provider.equals(info.name)) {
                        authority = info.authority;
                        Logging.i(TAG, "provider found: authority is " + authority);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "---- getProviderAuthority: ", e);
        }

        if (null == authority) {
            Logging.w(TAG, "provider not found");
        }

        return authority;
    }

    /**
     * 获取包名
     */
    public static String getPackageName(final Context context) {
        String pkName = null;
        try {
            pkName = context.getPackageName();
        } catch (Exception ex) {
            Logging.e(TAG, "getPackageName: " + ex.toString());
            Logging.e(TAG, "", ex);
        }

        return pkName;
    }

    public PackageUtils(Context context) {
        mContext = context;
    }   
    
    /**
     * Serves from the cache when key is present; otherwise it loads all four caller fields at once
     * and then reads key from the map. Keys outside those four, such as KEY_CALLER_APPID, are
     * never stored, so each lookup for them repeats the package queries and returns null.
     */
    public String getCallerInfo(String key) {
        if (callerHashMap.containsKey(key)) {
            return callerHashMap.get(key);
        }

        try {
            String pkgName = mContext.getPackageName();
            PackageInfo pkginfo = mContext.getPackageManager().getPackageInfo(pkgName, 0);
            ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(pkgName, 0);
            
            callerHashMap.put(KEY_CALLER_NAME, appinfo.loadLabel(mContext.getPackageManager()).toString());
            callerHashMap.put(KEY_CALLER_PKG_NAME, appinfo.packageName);
            callerHashMap.put(KEY_CALLER_VER_NAME, pkginfo.versionName);
            // versionCode is stored as a decimal string, so for example 42 becomes "42".
            callerHashMap.put(KEY_CALLER_VER_CODE, String.valueOf(pkginfo.versionCode));
        } catch (Exception e) {
            // If a lookup throws, entries put before the failure stay cached, so a later call for
            // one of them returns from the map without retrying.
            Logging.e(TAG, "", e); 
        }

        return callerHashMap.get(key);
    }
    
    
    public void setAppid(String appid) {
        mAppId = appid;
    }
    
    public String getAppid() {
        return mAppId;
    }
    
    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
    
    public String getAppKey() {
        return mAppKey;
    }
    
    public void setUsrid(String usrid) {
        mUserid = usrid;
    }
    
    public String getUsrid() {
        return mUserid;
    }
}
