package com.zalmevik.hirtc.android.kit.engine.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.zalmevik.hirtc.android.kit.HiCloudLog;
import com.zalmevik.hirtc.android.kit.HiCloudThreadHelper;
import com.zalmevik.hirtc.android.kit.SharedRuntime;
import com.zalmevik.hirtc.android.kit.engine.HiCloudRTCBase;

/**
 * Watches the active network and reports, on the given thread, each change of its type or
 * connectivity together with the previous state.
 */
@SuppressWarnings("deprecation")
public class HiCloudNetworkMonitor {
    private static final String TAG = "HiCloudNetworkMonitor";

    public interface NetworkCallBack {
        void onNetworkChanged(HiCloudRTCBase.NetworkType oldType, boolean oldConnected,
                              HiCloudRTCBase.NetworkType type, boolean connected);
    }

    @NonNull
    private final HiCloudThreadHelper thread;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            thread.postRunnable(HiCloudNetworkMonitor.this::update);
        }
    };
    private NetworkCallBack callBack;
    private HiCloudRTCBase.NetworkType networkType;
    private boolean connected;

    public HiCloudNetworkMonitor(@NonNull HiCloudThreadHelper thread) {
        this.thread = thread;
        NetworkInfo info = getActiveNetworkInfo();
        networkType = getNetworkType(info);
        connected = info != null && info.isConnected();
        HiCloudLog.d(TAG, "network:" + networkType + "@" + connected);
        SharedRuntime.sharedInstance().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setNetworkStatusCallBack(NetworkCallBack callBack) {
        this.callBack = callBack;
    }

    public void dispose() {
        SharedRuntime.sharedInstance().unregisterReceiver(receiver);
        callBack = null;
    }

    private void update() {
        NetworkInfo info = getActiveNetworkInfo();
        HiCloudRTCBase.NetworkType type = getNetworkType(info);
        boolean isConnected = info != null && info.isConnected();
        if (type == networkType && isConnected == connected) {
            return;
        }
        HiCloudRTCBase.NetworkType oldType = networkType;
        boolean oldConnected = connected;
        networkType = type;
        connected = isConnected;
        NetworkCallBack cb = callBack;
        if (cb != null) {
            cb.onNetworkChanged(oldType, oldConnected, type, isConnected);
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) SharedRuntime.sharedInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    private static HiCloudRTCBase.NetworkType getNetworkType(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return HiCloudRTCBase.NetworkType.DISCONNECTED;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return HiCloudRTCBase.NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return HiCloudRTCBase.NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return getCellularType(info.getSubtype());
            default:
                return HiCloudRTCBase.NetworkType.UNKNOWN;
        }
    }

    private static HiCloudRTCBase.NetworkType getCellularType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return HiCloudRTCBase.NetworkType.Cellular_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return HiCloudRTCBase.NetworkType.Cellular_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return HiCloudRTCBase.NetworkType.Cellular_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return HiCloudRTCBase.NetworkType.Cellular_5G;
            default:
                return HiCloudRTCBase.NetworkType.Cellular_UNSPECIFIED;
        }
    }
}
