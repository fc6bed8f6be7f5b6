package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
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
