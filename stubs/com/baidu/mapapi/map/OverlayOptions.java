/*
 * Stand-in for the Baidu Map SDK (not served): the description of something to put on the map;
 * BaiduMap.addOverlay turns it into its Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
