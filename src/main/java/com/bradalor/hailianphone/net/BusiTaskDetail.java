package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiTaskDetail {
    private String createTime;
    private String createUser;
    private String position;
    private String processInfo;
    private String processTime;
    private String urlS;
    private String userName;
    private long updateTime;

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getPosition() {
        return position;
    }

    public String getProcessInfo() {
        return processInfo;
    }

    public String getProcessTime() {
        return processTime;
    }

    public String getUrlS() {
        return urlS;
    }

    public String getUserName() {
        return userName;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
