package com.zalmevik.hirtc.android.kit;

/**
 * The room the service is in or entering: the ids given to enterRoom, the token request id, and
 * what the room answered (privateID, bandwidth). privateID is non-zero only while the room is
 * entered.
 */
class HiCloudTokenParams {
    String serviceId;
    String serviceKey;
    String userId;
    String meetingId;
    String reqId;
    String nickName;
    int role;
    int privateID;
    int maxVideoBW;
    HiEventTime enterTime;

    /**
     * Back to idle: no ids, role 0 and no token timing, so the next enterRoom starts afresh.
     */
    void reset() {
        serviceId = null;
        serviceKey = null;
        userId = null;
        meetingId = null;
        reqId = null;
        nickName = null;
        role = 0;
        privateID = 0;
        maxVideoBW = 0;
        enterTime = null;
    }
}
