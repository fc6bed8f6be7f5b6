package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiCGroupBean {
    private String id;
    private String name;
    private String onlineCnt;
    private String uperId;
    private String userCnt;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOnlineCnt() {
        return onlineCnt;
    }

    public String getUperId() {
        return uperId;
    }

    public String getUserCnt() {
        return userCnt;
    }
}
