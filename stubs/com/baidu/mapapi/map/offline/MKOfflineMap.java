/*
 * Stand-in for the Baidu Map SDK (not served). Offline map data comes from the maker's servers,
 * which can't be had: the stand-in keeps the listener and downloads nothing, so start() reports
 * that no download began.
 */
package com.baidu.mapapi.map.offline;

public class MKOfflineMap {
    private MKOfflineMapListener listener;

    public boolean init(MKOfflineMapListener listener) {
        this.listener = listener;
        return true;
    }

    /** Returns false: no offline data source is reachable, so no download starts. */
    public boolean start(int cityId) {
        return false;
    }
}
