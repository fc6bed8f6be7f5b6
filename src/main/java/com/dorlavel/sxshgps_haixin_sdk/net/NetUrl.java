/*
 * API paths that begin with a slash, so they join a host-and-port base such as NetUrlStr.BASE_URL
 * without an extra separator.
 */
package com.dorlavel.sxshgps_haixin_sdk.net;

public interface NetUrl {

    public static final String URL_GET_LAST_VERSON = "/api/APPSERVICE/BaseInfo/GetLastVerson";

    public static final String GETGISVERSION = "/api/sys/baseinfo/GetGISVersion";

    public static final String DOWNLOADGISFILE = "/api/sys/baseinfo/DownloadGISFile";

}
