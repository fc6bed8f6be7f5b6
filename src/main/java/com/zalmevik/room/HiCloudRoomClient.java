/*
 * Room client whose network settings come from the shared configuration store. The constructor
 * registers it as the change callback for each setting key. getRoomToken reads those keys and
 * hands them to init, which goes native only when they differ from the last accepted set. It then
 * asks the native client for a room token, and the callback carries the result. onCheck screens
 * proposed values and onChanged only logs them.
 */
package com.zalmevik.room;

import com.zalmevik.configuration.ChangeCallback;
import com.zalmevik.configuration.HiCloudConfiguration;
import com.zalmevik.hirtc.android.kit.HiCloudLog;

public class HiCloudRoomClient extends RoomClient implements ChangeCallback {

    private static final String TAG = "HiCloudRoomClient";

    public HiCloudRoomClient() {
        super();
        watchSetting();
    }

    private void watchSetting() {
        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
        // The nine keys registered here are the same nine that getRoomToken reads.
        configuration.addConfigurationCallback("n_sa", this);
        configuration.addConfigurationCallback("n_sr", this);
        configuration.addConfigurationCallback("n_av", this);
        configuration.addConfigurationCallback("n_as", this);
        configuration.addConfigurationCallback("n_rs", this);
        configuration.addConfigurationCallback("n_ash", this);
        configuration.addConfigurationCallback("n_rsh", this);
        configuration.addConfigurationCallback("n_dns", this);
        configuration.addConfigurationCallback("n_type", this);
    }

    public int getRoomToken(String reqId, String serviceId, String serviceKey, String userId, String role, String roomName, HiCloudRoomCallback callback) {
        HiCloudLog.i(TAG, "getRoomToken reqId " + reqId + " userId " + userId + " role " + role + " roomName " + roomName);
        HiCloudConfiguration configuration = HiCloudConfiguration.sharedInstance();
        int netType = configuration.getIntegerParameter("n_type");
        boolean secureArea = configuration.getBooleanParameter("n_sa");
        boolean secureRoom = configuration.getBooleanParameter("n_sr");
        String area = configuration.getStringParameter("n_av");
        String areaServer = configuration.getStringParameter("n_as");
        String roomServer = configuration.getStringParameter("n_rs");
        String areaHost = configuration.getStringParameter("n_ash");
        String roomHost = configuration.getStringParameter("n_rsh");
        String dns = configuration.getStringParameter("n_dns");

        // Settings are read again on each call, so a changed value takes effect at the next token
        // request.
        init(netType, area, areaServer, areaHost, roomServer, roomHost, dns, secureArea, secureRoom);
        return roomTokenGet(nativeClient, reqId, serviceId, serviceKey, userId, role, roomName, callback);
    }

    public void networkChanged() {
        // After dispose the handle is zero, so the native notice is skipped.
        if (nativeClient != 0) {
            roomNetworkChanged(nativeClient);
        }
    }

    @Override
    public boolean onCheck(String key, Object value) {
        // Returns whether a proposed value is acceptable for the key. Keys without a case accept
        // any value.
        switch (key) {
            case "n_type":
                int type = (int) value;
                HiCloudLog.d(TAG, "netType:" + type);
                // Only net types 1, 2 and 3 pass; 0 or 4 is rejected.
                return type >= 1 && type <= 3;
            case "n_as":
            case "n_rs":
                // server addresses must be strings
                if (value != null && !(value instanceof String)) {
                    return false;
                }
                String server = (String) value;
                // A null server address also passes, since the break leads to the final true.
                break;
            case "n_av":
                if (!(value instanceof String)) {
                    return false;
                }
                // The area value must be a String holding decimal integer text. "12" passes, while
                // "cn" or an Integer object fails.
                try {
                    Integer.parseInt((String) value);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            default:
                break;
        }

        return true;
    }

    @Override
    public void onChanged(String key, Object oldValue, Object newValue) {
        HiCloudLog.d(TAG, "onChanged:" + key + " " + oldValue + "->" + newValue);
    }
}
