package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestFindFaceResult {
    private String result;
    private String msg;
    private FaceBean obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public FaceBean getObj() {
        return obj;
    }
}
