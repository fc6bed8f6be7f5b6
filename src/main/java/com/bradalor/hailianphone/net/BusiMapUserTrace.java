package com.bradalor.hailianphone.net;

/**
 * Gson bean of one record of the server's JSON replies.
 */
public class BusiMapUserTrace {
    private String address;
    private String id;
    private String latitude;
    private String longitude;
    private String name;
    private String reportTime;

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getReportTime() {
        return reportTime;
    }
}
