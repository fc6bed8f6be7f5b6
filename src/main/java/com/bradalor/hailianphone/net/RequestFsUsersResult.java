package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestFsUsersResult {
    private String result;
    private String msg;
    private ArrayList<BusiFsUserBean> userList;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BusiFsUserBean> getUserList() {
        return userList;
    }
}
