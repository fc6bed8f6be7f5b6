package com.zalmevik.room;

/**
 * Answer of RoomClient.roomTokenGet for request reqId. code 0 means success; then host, port and
 * ssl give the signalling server, collaborationUrl its path, serviceId and bmcsToken the token to
 * present, and extraHosts further signalling addresses.
 */
public interface HiCloudRoomCallback {
    void onGetRoomToken(String reqId, int code, String err, String host, int port,
                        boolean ssl, String collaborationUrl, boolean testAddress, String mainAddress,
                        String serviceId, String bmcsToken, String[] extraHosts);
}
