package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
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
