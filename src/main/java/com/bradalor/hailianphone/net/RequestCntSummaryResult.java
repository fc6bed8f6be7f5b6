package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestCntSummaryResult {
    private String result;
    private String msg;
    private SummaryBean summary;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public SummaryBean getSummary() {
        return summary;
    }
}
