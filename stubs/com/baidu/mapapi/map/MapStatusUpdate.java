/*
 * Stand-in for the Baidu Map SDK (not served): a change of the map status, applied by
 * BaiduMap.setMapStatus / animateMapStatus against the map's current status and size.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int[] padding;

    private MapStatusUpdate(MapStatus status, LatLngBounds bounds, int width, int height, int[] padding) {
        this.status = status;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The status after this update on a map showing current in a view of viewWidth x viewHeight. */
    MapStatus applyTo(MapStatus current, int viewWidth, int viewHeight, float minZoom, float maxZoom) {
        LatLng target = current.target;
        float zoom = current.zoom;
        if (bounds != null) {
            target = bounds.getCenter();
            int w = width > 0 ? width : viewWidth;
            int h = height > 0 ? height : viewHeight;
            if (padding != null) {
                w = viewWidth - padding[0] - padding[2];
                h = viewHeight - padding[1] - padding[3];
            }
            zoom = Math.max(minZoom, Math.min(maxZoom, Projection.zoomToFit(bounds, w, h)));
            if (padding != null) {
                // The bounds' centre goes to the centre of the area inside the paddings.
                int cx = viewWidth / 2;
                int cy = viewHeight / 2;
                int areaX = (padding[0] + viewWidth - padding[2]) / 2;
                int areaY = (padding[1] + viewHeight - padding[3]) / 2;
                Projection centred = new Projection(new MapStatus(target, zoom, null), viewWidth, viewHeight);
                target = centred.fromScreenLocation(new android.graphics.Point(2 * cx - areaX, 2 * cy - areaY));
            }
        } else if (status != null) {
            if (status.target != null) {
                target = status.target;
            }
            if (!Float.isNaN(status.zoom)) {
                zoom = status.zoom;
            }
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        return new MapStatus(target, zoom, current.targetScreen);
    }

    static MapStatusUpdate of(MapStatus status) {
        return new MapStatusUpdate(status, null, 0, 0, null);
    }

    static MapStatusUpdate of(LatLngBounds bounds, int width, int height) {
        return new MapStatusUpdate(null, bounds, width, height, null);
    }

    static MapStatusUpdate of(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return new MapStatusUpdate(null, bounds, 0, 0, new int[] {left, top, right, bottom});
    }
}
