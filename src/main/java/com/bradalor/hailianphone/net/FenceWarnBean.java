package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class FenceWarnBean {
    private String alarmTime;
    private String alarmType;
    private String userId;
    private String userName;

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
