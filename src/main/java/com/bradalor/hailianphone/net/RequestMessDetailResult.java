package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestMessDetailResult {
    private String result;
    private String msg;
    private BusiMessageDetilBean leaderMessageDetil;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public BusiMessageDetilBean getLeaderMessageDetil() {
        return leaderMessageDetil;
    }
}
