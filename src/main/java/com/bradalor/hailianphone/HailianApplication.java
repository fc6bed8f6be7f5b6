/*
 * Sets up the app process: it initializes a context helper and then returns early in the process
 * named after the package plus ":remote". In any other process it starts the Baidu map and
 * location SDK only once the consent flag from SPUtils.getNoPrompt is true, and it also calls
 * ExceptionHandler.init. Without consent, a listener on the "sp_is_no_hint_entry" preferences
 * waits for the flag to turn true. It then posts SDK setup to the main thread and unregisters
 * itself. A separate helper can start offline map downloads for a fixed list of city codes.
 */
package com.bradalor.hailianphone;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.SPUtils;

public class HailianApplication extends Application {
    private final String TAG = "HailianApp";
    private Context mContext;
    private SharedPreferences mSharedPrefUsePrompt=null;
    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to its listeners.
     * It fires on a change to any key and re-reads consent through SPUtils instead of looking at
     * the changed key.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    boolean hasAgree =  SPUtils.getNoPrompt(mContext);
                    Logger.d(TAG, "onSharedPreferenceChanged use agree = " + hasAgree);
                    // Unregistering in the same callback means later preference changes cannot
                    // post the SDK setup again.
                    if(hasAgree){
                        // 在主线程中初始化百度SDK
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                initBaiduSdk();
                            }
                        });
                        // 注销监听
                        if(null!= mSharedPrefUsePrompt)
                            mSharedPrefUsePrompt.unregisterOnSharedPreferenceChangeListener(mPrefListener);
                    }
                }
            };

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate");
        mContext = getApplicationContext();
        com.serenegiant.utils.ContextUtil.init(mContext);
        // From here on, the ":remote" process skips consent handling, SDK setup and
        // ExceptionHandler.init; only the context helper above has run there.
        if (isRemoteProcess(mContext)) {
            return;
        }
        // 当用户同意隐私政策时，初始化第三方SDK
        if(SPUtils.getNoPrompt(mContext)){
            initBaiduSdk();
        } else {
            // 不同意的情况，持续监听
            mSharedPrefUsePrompt = getSharedPreferences(
                    "sp_is_no_hint_entry", Context.MODE_PRIVATE);
            if (null != mSharedPrefUsePrompt)
                mSharedPrefUsePrompt
                        .registerOnSharedPreferenceChangeListener(mPrefListener);
        }
        ExceptionHandler.init(this);
    }

    @Override
    public void onTerminate() {
        Logger.d(TAG, "==>onTerminate");
        if(null!= mSharedPrefUsePrompt)
            mSharedPrefUsePrompt.unregisterOnSharedPreferenceChangeListener(mPrefListener);
    }
    /**
     * Gives true only when both names are non-empty and they match exactly. For package "a.b",
     * process "a.b:remote" gives true, while "a.b" or an unmatched pid (empty name) gives false.
     */
    private static boolean isRemoteProcess(Context context) {
        String pkgName = context.getPackageName();
        String remoteProName = pkgName + ":remote";
        String curProName = getCurProcessName(context);
        if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(curProName)
                && curProName.equals(remoteProName))
            return true;
        return false;
    }

    //獲取當前進程的name
    private static String getCurProcessName(Context context) {
        // Scans the running processes linearly for this pid and returns "" when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }
    private void initBaiduSdk(){
        Logger.d(TAG, "initBaiduSdk");
        // The privacy agreement flags for both the map and location SDKs are set before
        // initialize, and the coordinate type is set after it.
        SDKInitializer.setAgreePrivacy(mContext, true);
        LocationClient.setAgreePrivacy(true);
        // 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(mContext);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    // 缓存城市离线地图
    private void getOfflineMap() {
        try {
            MKOfflineMap mOfflineMap = new MKOfflineMap();
                    MKOfflineMapListener listener = new MKOfflineMapListener() {
                // 离线地图回调
                @Override
                public void onGetOfflineMapState(int type, int state) {
                    Logger.d(TAG, "getOfflineMap onGetOfflineMapState type:" + type + ", state:" + state);
                }
            };
            mOfflineMap.init(listener);

            // 需要离线地图的城市ID列表
            int[] cityCodes={236};

            for (int cityCode : cityCodes) {
                Logger.d(TAG, "getOfflineMap start:" + cityCode);

                // 开始下载该城市的离线地图
                mOfflineMap.start(cityCode);
            }
        } catch (Exception e) {
            Logger.d(TAG, "getOfflineMap ex:" + e);
        }
    }

}
