package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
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
