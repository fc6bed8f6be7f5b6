package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestOnlineUsersResult {
    private String result;
    private String msg;
    private ArrayList<BusiOnlineUserBean> userList;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BusiOnlineUserBean> getUserList() {
        return userList;
    }
}
