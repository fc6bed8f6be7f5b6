package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestTaskDetailResult {
    private String result;
    private String msg;
    private BusiTaskInfoDetail taskInfo;
    private ArrayList<BusiTaskDetail> procList;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public BusiTaskInfoDetail getTaskInfo() {
        return taskInfo;
    }

    public ArrayList<BusiTaskDetail> getProcList() {
        return procList;
    }
}
