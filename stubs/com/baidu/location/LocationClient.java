/*
 * Stand-in for the Baidu Location SDK (not served): a location source. The maker's location
 * service can't be had; this client takes fixes from android.location.LocationManager (the GPS
 * and network providers, as the option's mode says), turns them into the asked coordinate type
 * (WGS-84 to GCJ-02 to BD-09, the published conversions) and, if asked, fills the address from
 * android.location.Geocoder, then hands them to the registered listeners on the main thread.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocationClient {
    /** requestLocation: the request went out. */
    static final int REQUEST_SENT = 0;
    /** requestLocation: the client is not started. */
    static final int NOT_STARTED = 1;
    /** requestLocation: no listener is registered. */
    static final int NO_LISTENER = 2;

    private static boolean agreePrivacy;

    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Location last;

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    /** Like the SDK, refuses to run before the user agreed to its privacy terms. */
    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("privacy consent not given: call LocationClient.setAgreePrivacy(true) first");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
        if (started) {
            stop();
            start();
        }
    }

    public boolean isStarted() {
        return started;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (started || manager == null) {
            return;
        }
        started = true;
        long interval = option.scanSpan >= 1000 ? option.scanSpan : 0;
        for (String provider : providers()) {
            try {
                if (interval > 0) {
                    manager.requestLocationUpdates(provider, interval, 0f, providerListener, Looper.getMainLooper());
                } else {
                    manager.requestSingleUpdate(provider, providerListener, Looper.getMainLooper());
                }
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (IllegalArgumentException | SecurityException e) {
                // That provider is missing or not allowed: the others still run.
            }
        }
        if (last != null) {
            deliver(last);
        }
    }

    public void stop() {
        if (started && manager != null) {
            manager.removeUpdates(providerListener);
        }
        started = false;
    }

    /** Hands the latest fix to the listeners again; returns 0, 1 (not started) or 2 (no listener). */
    public int requestLocation() {
        if (!started) {
            return NOT_STARTED;
        }
        if (listeners.isEmpty()) {
            return NO_LISTENER;
        }
        if (last != null) {
            deliver(last);
        }
        return REQUEST_SENT;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.mode != LocationClientOption.LocationMode.Battery_Saving && option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location fix) {
        last = fix;
        BDLocation location = toBDLocation(fix);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location fix) {
        BDLocation l = new BDLocation();
        double[] point = Coordinates.convert(fix.getLatitude(), fix.getLongitude(), option.coorType);
        l.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        l.latitude = point[0];
        l.longitude = point[1];
        l.radius = fix.getAccuracy();
        l.coorType = option.coorType;
        if ((option.needAddress || option.needLocationDescribe) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    if (option.needAddress) {
                        l.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                        l.country = a.getCountryName();
                        l.province = a.getAdminArea();
                        l.city = a.getLocality();
                        l.district = a.getSubLocality();
                    }
                    if (option.needLocationDescribe) {
                        l.locationDescribe = a.getFeatureName();
                    }
                }
            } catch (java.io.IOException | IllegalArgumentException e) {
                // No address for this fix: the position still goes out.
            }
        }
        return l;
    }
}
