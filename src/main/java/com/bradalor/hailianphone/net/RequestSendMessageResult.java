package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestSendMessageResult {
    private String result;
    private String msg;
    private BusiQueryMessageBean record;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public BusiQueryMessageBean getRecord() {
        return record;
    }
}
