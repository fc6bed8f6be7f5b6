/*
 * Lists the named test sections; declaration order fixes each constant's ordinal.
 */
package com.bradalor.hailianphone.maintentest;

public enum  FragmentsTestAvailable {
    VIDEOMONITOR,
    VIDEOCALL,
    PTTSETTING,
    SNAPSHOT,
    TTS,
    SETTINGS,
    LOCATION,
    WIFIUPLOAD,
    MDS,
    NVR,
    FACE,
    KCP,
    OTHER
}
