/*
 * Stand-in for the Baidu Map SDK (not served): makes map status changes.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return MapStatusUpdate.of(status);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return MapStatusUpdate.of(new MapStatus.Builder().target(target).build());
    }

    /** Centres on the bounds at the largest zoom that shows them whole in the map view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return MapStatusUpdate.of(bounds, 0, 0);
    }

    /** Centres on the bounds at the largest zoom that shows them whole in width x height pixels. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return MapStatusUpdate.of(bounds, width, height);
    }

    /** Centres on the bounds at the largest zoom that shows them whole inside the view less the paddings (pixels). */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
            int paddingRight, int paddingBottom) {
        return MapStatusUpdate.of(bounds, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
