/*
 * Wraps one Baidu LocationClient per process. getInstantce creates the single instance lazily with
 * double-checked locking on a volatile field, and the constructor agrees to the SDK privacy
 * setting before creating the client. Callers register listeners, apply the default option (whose
 * mode and scan interval come from stored settings), and then start or stop the client. Client
 * creation, start and stop share objLock.
 */
package com.bradalor.hailianphone.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtils {
    private final String TAG = "LocationUtils";
    private LocationClient client = null;
    private static volatile LocationUtils mLocationUtils;
    private Context locationContext;
    private LocationClientOption mOption;
    /**
     * Guards creation, start and stop; registerListener, unregisterListener,
     * setLocationDefaultOption and requestLocation read client without it.
     */
    private Object objLock = new Object();

    /**
     * If the LocationClient constructor throws, client stays null. Every later method then does
     * nothing, except that registerListener returns false and stop logs that the client is null.
     */
    public LocationUtils(Context context) {
        synchronized (objLock) {
            if (client == null) {
                locationContext = context;
                try {
                    LocationClient.setAgreePrivacy(true);
                    client = new LocationClient(context);
                } catch (Exception ex) {
                    Logger.d(TAG, "NEW LocationClient ex = " + ex);
                }
            }
        }
    }

    /**
     * Only the context from the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static LocationUtils getInstantce(Context context) {
        if (mLocationUtils == null) {
            synchronized (LocationUtils.class) {
                if (mLocationUtils == null) {
                    mLocationUtils = new LocationUtils(context);
                }
            }
        }
        return mLocationUtils;
    }

    public boolean registerListener(BDAbstractLocationListener mListener) {
        boolean isSuccess = false;
        if (client != null && mListener != null) {
            client.registerLocationListener(mListener);
            isSuccess = true;
        }

        return isSuccess;
    }

    public void unregisterListener(BDAbstractLocationListener mListener) {
        if (client != null && mListener != null) {
            client.unRegisterLocationListener(mListener);
        }
    }

    public void setLocationDefaultOption() {
        Logger.d("Location", "[setLocationDefaultOption] client = " + client);
        if (client != null) {
            // A running client is stopped before the option changes and is not restarted here, so
            // start has to be called afterwards.
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(getDefaultLocationClientOption());
        }
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
        }
        // GPSGRID maps to high accuracy, GRID to battery saving and GPS to device sensors. Any
        // other stored type leaves the mode already set on the reused mOption.
        if ("GPSGRID".equals(SPSettingUtils.getLocationType(locationContext))) {
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        } else if ("GRID".equals(SPSettingUtils.getLocationType(locationContext))) {
            mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        } else if ("GPS".equals(SPSettingUtils.getLocationType(locationContext))) {
            mOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        }
        mOption.setCoorType("bd09ll");
        Logger.i("Location","LocationUtils: getSerLocationTime : "+SPUtils.getSerLocationTime(locationContext));
        try {
            // The stored interval is in seconds and is converted to milliseconds, so "30" gives
            // 30000. A value that is not an integer, including an empty string or null, falls back
            // to 60000.
            mOption.setScanSpan(Integer.parseInt(SPUtils.getSerLocationTime(locationContext)) * 1000);
        } catch (final NumberFormatException e) {
            mOption.setScanSpan(60 * 1000);
        }

        mOption.setIsNeedAddress(true);
        mOption.setIsNeedLocationDescribe(true);
        mOption.setNeedDeviceDirect(false);
        mOption.setLocationNotify(false);
        mOption.setIgnoreKillProcess(true);
        mOption.setIsNeedLocationDescribe(true);

        mOption.setIsNeedLocationPoiList(true);

        mOption.SetIgnoreCacheException(false);

        mOption.setIsNeedAltitude(false);

        mOption.setOpenGps(true);
        return mOption;
    }

    public void start() {
        synchronized (objLock) {
            if (client != null) {
                // On a client that is already running, start asks for one fresh location instead
                // of starting the client again.
                if (client.isStarted()) {
                    int result = client.requestLocation();
                    Logger.d("Location", "[LocationUtils] KeepAliveReceiver requestLocation result:" + result);
                } else {
                    client.start();
                    Logger.d("Location", "[LocationUtils] KeepAliveReceiver client start");
                }
            }
        }
    }

    public void stop() {
        synchronized (objLock) {
            if (client != null && client.isStarted()) {
                client.stop();
                Logger.d("Location", "[LocationUtils] KeepAliveReceiver client stop");
            } else {
                Logger.d("Location", "[LocationUtils] KeepAliveReceiver client is null");
            }
        }
    }

    public void requestLocation() {
        if (client != null) {
            client.requestLocation();
        }
    }
}
