/*
 * Stand-in for the Baidu Map SDK (not served). The SDK's map engine is a renderer and is not
 * rebuilt: this map keeps its status (centre and zoom), its overlays as objects and the
 * listeners, applies status changes at once (telling the status listener), and turns taps on
 * its MapView into map, marker and info-window clicks.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(MapStatus.DEFAULT_TARGET, MapStatus.DEFAULT_ZOOM, null);
    private float minZoom = MIN_ZOOM;
    private float maxZoom = MAX_ZOOM;
    private InfoWindow infoWindow;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(status.target, status.zoom, new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(getMapStatus());
        }
        status = update.applyTo(status, view.getWidth(), view.getHeight(), minZoom, maxZoom);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(getMapStatus());
            statusChangeListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /** The stand-in draws no animation: the new status applies at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        setMapStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        if (min > max) {
            return;
        }
        maxZoom = Math.min(MAX_ZOOM, max);
        minZoom = Math.max(MIN_ZOOM, min);
        status = new MapStatus(status.target, Math.max(minZoom, Math.min(maxZoom, status.zoom)), null);
    }

    public Projection getProjection() {
        return new Projection(status, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // Map type, traffic layer and the device position only change what the map draws, and the
    // stand-in draws no map.

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions option : options) {
            added.add(addOverlay(option));
        }
        return added;
    }

    public void removeOverLays(List<Overlay> list) {
        if (list != null) {
            for (Overlay overlay : new ArrayList<>(list)) {
                removeOverlay(overlay);
            }
        }
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
        }
    }

    int topZIndex() {
        int top = 0;
        for (Overlay overlay : overlays) {
            top = Math.max(top, overlay.zIndex);
        }
        return top;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The view has its size: the map counts as loaded. */
    void onViewLaidOut() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapLoadedCallback.onMapLoaded();
            }
        }
    }

    void onTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    /** A tap at a view point: the info window first, then the topmost marker under it, else the map. */
    void onTap(Point point) {
        Projection projection = getProjection();
        if (infoWindow != null && infoWindow.listener != null && infoWindow.bitmap != null
                && infoWindow.bitmap.getBitmap() != null) {
            Point at = projection.toScreenLocation(infoWindow.position);
            int w = infoWindow.bitmap.getBitmap().getWidth();
            int h = infoWindow.bitmap.getBitmap().getHeight();
            int bottom = at.y + infoWindow.yOffset;
            if (point.x >= at.x - w / 2 && point.x <= at.x + w / 2 && point.y >= bottom - h && point.y <= bottom) {
                infoWindow.listener.onInfoWindowClick();
                return;
            }
        }
        if (markerClickListener != null) {
            List<Overlay> byZ = new ArrayList<>(overlays);
            Collections.sort(byZ, new Comparator<Overlay>() {
                @Override
                public int compare(Overlay a, Overlay b) {
                    return b.zIndex - a.zIndex;
                }
            });
            for (Overlay overlay : byZ) {
                if (overlay instanceof Marker) {
                    Marker marker = (Marker) overlay;
                    if (marker.screenBounds(projection.toScreenLocation(marker.getPosition())).contains(point.x, point.y)
                            && markerClickListener.onMarkerClick(marker)) {
                        return;
                    }
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    /** Scrolls the map by a view-pixel distance, if scrolling is allowed. */
    void onScroll(float dx, float dy) {
        if (!uiSettings.isScrollGesturesEnabled()) {
            return;
        }
        Point center = new Point(view.getWidth() / 2 + Math.round(dx), view.getHeight() / 2 + Math.round(dy));
        setMapStatus(MapStatusUpdateFactory.newLatLng(getProjection().fromScreenLocation(center)));
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        void onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
