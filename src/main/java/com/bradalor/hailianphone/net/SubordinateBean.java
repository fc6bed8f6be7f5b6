package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class SubordinateBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
