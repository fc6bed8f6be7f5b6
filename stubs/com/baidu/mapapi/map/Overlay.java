/*
 * Stand-in for the Baidu Map SDK (not served): a thing on the map (marker, text, shape, line).
 * The map engine that draws it is not rebuilt; the map keeps its overlays as objects.
 */
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
