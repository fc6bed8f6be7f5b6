package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiFsUserBean {
    private String status;
    private String type;
    private String userName;
    private String userNum;

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserNum() {
        return userNum;
    }
}
