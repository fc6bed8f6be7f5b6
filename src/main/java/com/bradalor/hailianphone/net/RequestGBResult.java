package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in code means success.
 */
public class RequestGBResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
