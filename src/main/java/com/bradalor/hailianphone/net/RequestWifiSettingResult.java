package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestWifiSettingResult {
    private String result;
    private String msg;
    private ArrayList<BusiWifiSetting> obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BusiWifiSetting> getObj() {
        return obj;
    }
}
