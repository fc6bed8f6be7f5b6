package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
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
