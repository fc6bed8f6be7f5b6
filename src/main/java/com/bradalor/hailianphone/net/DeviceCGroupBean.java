package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class DeviceCGroupBean {
    private String id;
    private String name;
    private String uperId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUperId() {
        return uperId;
    }
}
