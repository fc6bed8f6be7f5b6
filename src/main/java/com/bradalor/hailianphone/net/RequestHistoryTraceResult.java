package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestHistoryTraceResult {
    private String result;
    private String msg;
    private ArrayList<BusiMapUserTrace> traceList;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BusiMapUserTrace> getTraceList() {
        return traceList;
    }
}
