package com.bradalor.hailianphone.net;

/**
 * Gson bean of the server's JSON reply; "000" in result means success.
 */
public class RequestGetAllDevicesResult {
    private String result;
    private String msg;
    private DeviceGroupBean group;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DeviceGroupBean getGroup() {
        return group;
    }
}
