package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
 */
public class BusiCollectBean {
    private String callUserId;
    private String callUserName;
    private String headImg;

    public String getCallUserId() {
        return callUserId;
    }

    public String getCallUserName() {
        return callUserName;
    }

    public String getHeadImg() {
        return headImg;
    }
}
