package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success. recordlist holds the
 * user's unread messages, one record each, the chat (colleague or group number) in senderId.
 */
public class RequestUnreadMessageResult {
    private String result;
    private String msg;
    private ArrayList<BusiUnreadMessageBean> recordlist;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<BusiUnreadMessageBean> getRecordlist() {
        return recordlist;
    }
}
