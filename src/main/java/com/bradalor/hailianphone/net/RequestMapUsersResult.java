package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestMapUsersResult {
    private String result;
    private String msg;
    private ArrayList<BusiMapUserBean> userList;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BusiMapUserBean> getUserList() {
        return userList;
    }
}
