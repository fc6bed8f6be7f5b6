/*
 * Stand-in for the Baidu Map SDK (not served): a place of the base map that was tapped. The
 * stand-in's map has no base map, so it never reports one.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
