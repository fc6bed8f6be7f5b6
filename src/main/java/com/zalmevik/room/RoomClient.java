/*
 * Owns a native room client handle created in the constructor. It caches the last connection
 * settings so that init forwards them to native code only when something changed. dispose frees
 * the native client and logger handles and sets both to zero. The native library is loaded when
 * the class is initialized, before any of its native methods run.
 */
package com.zalmevik.room;

import android.text.TextUtils;

public class RoomClient {

    private static final String TAG = "HiCloudRoomClient";
    private boolean initialized = false;
    private int netType = 1;
    private String areaCode = "";
    private String areaServerIp = "";
    private String areaHost = "";
    private String roomServerIp = "";
    private String roomHost = "";
    private String dnsIp = "";
    private boolean secureAreaService = false;
    private boolean secureRoomService = false;
    /**
     * Set to zero by dispose. networkChanged checks this before calling native code.
     */
    public long nativeClient;
    private long nativeLogger;

    public RoomClient() {
        nativeClient = roomClientCreate();
    }

    /**
     * Returns the native result code. It returns 0 with no native call when already initialized
     * with identical settings.
     */
    public int init(int netType,
                    String areaCode,
                    String areaServerIp,
                    String areaHost,
                    String roomServerIp,
                    String roomHost,
                    String dnsIp,
                    boolean secureAreaService,
                    boolean secureRoomService) {
        // TextUtils.equals treats two nulls as equal, and each XOR is true when a flag differs. So
        // repeating a successful call with the same arguments skips native work.
        if (!initialized
                || this.netType != netType
                || !TextUtils.equals(this.areaCode, areaCode)
                || !TextUtils.equals(this.areaHost, areaHost)
                || !TextUtils.equals(this.areaServerIp, areaServerIp)
                || !TextUtils.equals(this.roomServerIp, roomServerIp)
                || !TextUtils.equals(this.roomHost, roomHost)
                || !TextUtils.equals(this.dnsIp, dnsIp)
                || this.secureAreaService ^ secureAreaService
                || this.secureRoomService ^ secureRoomService
        ) {
            // The cache is updated before the native call, but initialized turns true only on code
            // 0. After a failure, the next call retries even with the same arguments.
            this.netType = netType;
            this.areaCode = areaCode;
            this.areaServerIp = areaServerIp;
            this.areaHost = areaHost;
            this.roomServerIp = roomServerIp;
            this.roomHost = roomHost;
            this.dnsIp = dnsIp;
            this.secureAreaService = secureAreaService;
            this.secureRoomService = secureRoomService;

            int ret = roomInit(nativeClient, netType, areaCode, areaServerIp, areaHost, roomServerIp, roomHost, dnsIp, secureAreaService, secureRoomService);
            if (ret == 0) {
                initialized = true;
            }

            return ret;
        }

        return 0;
    }

    public void dispose() {
        // Each handle is set to zero after release, so a second dispose does nothing.
        if (nativeClient != 0) {
            roomClientDestroy(nativeClient);
            nativeClient = 0;
        }
        if (nativeLogger != 0) {
            roomLoggerDestroy(nativeLogger);
            nativeLogger = 0;
        }
    }

    static {
        System.loadLibrary("rtc_signaling");
    }

    private static native long roomClientCreate();

    private static native void roomClientDestroy(long roomClientPtr);

    private static native long roomLoggerSet(final HiCloudLogCallback logger);

    private static native void roomLoggerDestroy(final long handler);

    private static native int roomInit(long nativeClient, int netType, final String areaCode, final String areaServerIp,
                                       final String areaHost, final String roomServerIp, final String roomHost,
                                       final String dnsIp, final boolean secureAreaService, final boolean secureRoomService);

    public static native int roomTokenGet(long nativeClient, final String reqId, final String serviceId, final String serviceKey,
                                          final String userId, final String role, final String roomName, HiCloudRoomCallback callback);

    public static native void roomNetworkChanged(long nativeClient);
}
