/*
 * Stand-in for the Baidu Map SDK (not served): a marker on the map. It is kept as an object; its
 * icon and anchor place it on screen for taps (BaiduMap.OnMarkerClickListener).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private BitmapDescriptor icon;
    private final float anchorX;
    private final float anchorY;
    private String title;
    private boolean draggable;
    private boolean perspective = true;

    Marker(LatLng position, BitmapDescriptor icon, float anchorX, float anchorY, String title, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.title = title;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setPerspective(boolean perspective) {
        this.perspective = perspective;
    }

    /** Draws the marker above the others. */
    public void setToTop() {
        if (map != null) {
            zIndex = map.topZIndex() + 1;
        }
    }

    /** No animation is drawn by the stand-in. */
    public void startAnimation() {
    }

    /** The icon's rectangle on screen, given where the position is drawn. */
    Rect screenBounds(Point at) {
        int w = icon.getBitmap() != null ? icon.getBitmap().getWidth() : 0;
        int h = icon.getBitmap() != null ? icon.getBitmap().getHeight() : 0;
        int left = Math.round(at.x - anchorX * w);
        int top = Math.round(at.y - anchorY * h);
        return new Rect(left, top, left + w, top + h);
    }
}
