package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestAppSettingResult {
    private String result;
    private String msg;
    private BusiAppSetBean obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public BusiAppSetBean getObj() {
        return obj;
    }
}
