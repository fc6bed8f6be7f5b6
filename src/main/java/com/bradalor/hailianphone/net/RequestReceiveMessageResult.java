package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestReceiveMessageResult {
    private String result;
    private String msg;
    private BusiQueryMessageBean messageRecord;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public BusiQueryMessageBean getMessageRecord() {
        return messageRecord;
    }
}
