/*
 * Stand-in for the Baidu Map SDK (not served): which gestures and controls the map allows. The
 * map view reads the scroll and zoom switches when it handles touches.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean compass = true;
    private boolean overlooking = true;
    private boolean rotate = true;
    private boolean scroll = true;
    private boolean zoom = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlooking;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotate;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoom;
    }
}
