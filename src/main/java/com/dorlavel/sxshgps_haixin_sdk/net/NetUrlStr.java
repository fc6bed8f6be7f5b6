/*
 * Holds shared constants for a remote HTTP server: the parts of its address, two API paths, a
 * placeholder download URL and a version string.
 */
package com.dorlavel.sxshgps_haixin_sdk.net;

public interface NetUrlStr {
    public static final String SCHEMA="http";
    public static final String REMOTE_HOST="203.0.113.1";
    public static final String PORT_REMOTE="8016";

    public static final String GET_HOST="/api/Config/GetConfig";
    public static final String BASE_URL=SCHEMA+"://"+REMOTE_HOST+":"+PORT_REMOTE;

    public static final String APK_DOWNLOAD_URL="url";

    public static final String SETTING_UPDATE_URL="/api/sys/baseinfo/UpdateVersion";

    public static final String version="1.0.0.0";
}
