package com.zalmevik.hirtc.android.kit;

/**
 * Request and response uptime (ms) of one event. The times are changed in place when a request
 * is repeated.
 */
public class HiEventTime {
    public final HiCloudEvent event;
    public long requestTime;
    public long responseTime;

    public HiEventTime(HiCloudEvent event, long requestTime, long responseTime) {
        this.event = event;
        this.requestTime = requestTime;
        this.responseTime = responseTime;
    }

    @Override
    public String toString() {
        return event + ":" + requestTime + "->" + responseTime;
    }
}
