package com.bradalor.hailianphone.net;

/**
 * Gson bean; every value comes as text, as the server sends it.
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
