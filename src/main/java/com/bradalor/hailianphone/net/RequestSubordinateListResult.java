package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestSubordinateListResult {
    private String result;
    private String msg;
    private SubordinateList obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public SubordinateList getObj() {
        return obj;
    }

    public static class SubordinateList {
        private ArrayList<SubordinateBean> callUserList;

        public ArrayList<SubordinateBean> getCallUserList() {
            return callUserList;
        }
    }
}
