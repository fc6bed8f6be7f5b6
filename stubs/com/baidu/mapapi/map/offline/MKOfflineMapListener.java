/*
 * Stand-in for the Baidu Map SDK (not served): events of the offline map download.
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
    void onGetOfflineMapState(int type, int state);
}
