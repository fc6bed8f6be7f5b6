package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestFenceWarnListResult {
    private String result;
    private String msg;
    private FenceWarnList fenceWarnList;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public FenceWarnList getFenceWarnList() {
        return fenceWarnList;
    }

    public static class FenceWarnList {
        private ArrayList<FenceWarnBean> data;

        public ArrayList<FenceWarnBean> getData() {
            return data;
        }
    }
}
