/*
 * Stand-in for the Baidu Map SDK (not served): converts between screen pixels of the map view
 * and coordinates, on a Web-Mercator plane whose world is 256 * 2^zoom pixels wide, with the
 * map's target drawn at the view's centre.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    private static final double TILE = 256;
    private static final double MAX_LAT = 85.05112878;

    private final LatLng target;
    private final float zoom;
    private final int centerX;
    private final int centerY;

    Projection(MapStatus status, int width, int height) {
        this.target = status.target;
        this.zoom = status.zoom;
        this.centerX = width / 2;
        this.centerY = height / 2;
    }

    public Point toScreenLocation(LatLng point) {
        double scale = worldSize(zoom);
        double dx = (mercatorX(point.longitude) - mercatorX(target.longitude)) * scale;
        double dy = (mercatorY(point.latitude) - mercatorY(target.latitude)) * scale;
        return new Point((int) Math.round(centerX + dx), (int) Math.round(centerY + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldSize(zoom);
        double x = mercatorX(target.longitude) + (point.x - centerX) / scale;
        double y = mercatorY(target.latitude) + (point.y - centerY) / scale;
        return new LatLng(latitudeOf(y), x * 360 - 180);
    }

    /** The largest zoom at which the bounds fit in width x height pixels. */
    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double spanX = Math.abs(mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude));
        double spanY = Math.abs(mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
        if (width <= 0 || height <= 0) {
            return MapStatus.DEFAULT_ZOOM;
        }
        double zx = spanX > 0 ? log2(width / (spanX * TILE)) : Double.MAX_VALUE;
        double zy = spanY > 0 ? log2(height / (spanY * TILE)) : Double.MAX_VALUE;
        double z = Math.min(zx, zy);
        return z == Double.MAX_VALUE ? BaiduMap.MAX_ZOOM : (float) z;
    }

    private static double worldSize(float zoom) {
        return TILE * Math.pow(2, zoom);
    }

    /** 0..1 from west to east. */
    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** 0..1 from north to south. */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
