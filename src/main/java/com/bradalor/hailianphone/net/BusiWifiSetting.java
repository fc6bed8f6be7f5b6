package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiWifiSetting {
    private String entryPasswd;
    private String mac;
    private String ssid;

    public String getEntryPasswd() {
        return entryPasswd;
    }

    public String getMac() {
        return mac;
    }

    public String getSsid() {
        return ssid;
    }
}
