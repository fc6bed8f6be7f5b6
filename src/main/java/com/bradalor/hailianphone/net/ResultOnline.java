package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class ResultOnline {
    private String result;
    private String msg;
    private String obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getObj() {
        return obj;
    }
}
