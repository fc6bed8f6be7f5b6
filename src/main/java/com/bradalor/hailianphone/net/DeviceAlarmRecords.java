package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class DeviceAlarmRecords {
    private String alarmAddr;
    private String alarmMsg;
    private String alarmTime;
    private String imgPrewviewUrl;
    private String imgUrl;
    private String userName;

    public String getAlarmAddr() {
        return alarmAddr;
    }

    public String getAlarmMsg() {
        return alarmMsg;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public String getImgPrewviewUrl() {
        return imgPrewviewUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUserName() {
        return userName;
    }
}
