/*
 * Stand-in for the Baidu Map SDK (not served): a line on the map, kept as an object.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
    private List<LatLng> points;
    private int width;
    private int color;

    Polyline(List<LatLng> points, int width, int color) {
        this.points = points;
        this.width = width;
        this.color = color;
    }

}
