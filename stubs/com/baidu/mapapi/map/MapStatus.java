/*
 * Stand-in for the Baidu Map SDK (not served): where the map looks, the centre point and the zoom
 * level, and the screen point the centre is drawn at.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
    /** Where a new map looks: Beijing, at city zoom. */
    static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);
    static final float DEFAULT_ZOOM = 12f;

    public final LatLng target;
    public final float zoom;
    public final Point targetScreen;

    MapStatus(LatLng target, float zoom, Point targetScreen) {
        this.target = target;
        this.zoom = zoom;
        this.targetScreen = targetScreen;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Fields not set stay unset (null / NaN): applying the status then keeps the map's value. */
        public MapStatus build() {
            return new MapStatus(target, zoom, null);
        }
    }
}
