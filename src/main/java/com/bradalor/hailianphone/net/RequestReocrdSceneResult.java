package com.bradalor.hailianphone.net;

import java.util.List;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestReocrdSceneResult {
    private String result;
    private String msg;
    private List<RecordSceneBean> obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<RecordSceneBean> getObj() {
        return obj;
    }
}
