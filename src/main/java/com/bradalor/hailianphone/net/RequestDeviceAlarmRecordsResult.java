package com.bradalor.hailianphone.net;

import java.util.ArrayList;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestDeviceAlarmRecordsResult {
    private String result;
    private String msg;
    private ArrayList<AlarmRecords> obj;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public ArrayList<AlarmRecords> getObj() {
        return obj;
    }

    public static class AlarmRecords {
        private String alarmMsg;
        private String alarmTime;
        private String no;

        public String getAlarmMsg() {
            return alarmMsg;
        }

        public String getAlarmTime() {
            return alarmTime;
        }

        public String getNo() {
            return no;
        }
    }
}
