package com.bradalor.hailianphone.util.clusterutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts items on a Baidu map, joining those that lie closer than CLUSTER_DISTANCE_DP on the screen
 * into one numbered marker. It is the map's status listener (items are joined anew whenever the
 * zoom changes) and marker listener (a tap on a cluster or a single item goes to its listener).
 */
public class ClusterManager<T extends ClusterItem>
        implements BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener {
    private static final int CLUSTER_DISTANCE_DP = 60;
    private static final double TILE = 256;

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final Context mContext;
    private final BaiduMap mMap;
    private final List<T> mItems = new ArrayList<>();
    private final Map<Overlay, Cluster<T>> mMarkers = new HashMap<>();
    private OnClusterClickListener<T> mClusterClickListener;
    private OnClusterItemClickListener<T> mItemClickListener;
    private float mZoom = -1;

    public ClusterManager(Context context, BaiduMap map) {
        mContext = context;
        mMap = map;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mItemClickListener = listener;
    }

    public void addItem(T item) {
        mItems.add(item);
        cluster();
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
        cluster();
    }

    public void removeItem(T item) {
        mItems.remove(item);
        cluster();
    }

    public void clearItems() {
        mItems.clear();
        cluster();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
        if (status.zoom != mZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = mMarkers.get(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.getSize() == 1) {
            return mItemClickListener != null && mItemClickListener.onClusterItemClick(cluster.getItems().get(0));
        }
        return mClusterClickListener != null && mClusterClickListener.onClusterClick(cluster);
    }

    /** Joins the items at the map's zoom and draws one marker per cluster. */
    private void cluster() {
        for (Overlay overlay : mMarkers.keySet()) {
            overlay.remove();
        }
        mMarkers.clear();
        mZoom = mMap.getMapStatus().zoom;
        double worldPx = TILE * Math.pow(2, mZoom);
        double limit = CLUSTER_DISTANCE_DP * mContext.getResources().getDisplayMetrics().density;
        List<Cluster<T>> clusters = new ArrayList<>();
        List<double[]> centres = new ArrayList<>();
        for (T item : mItems) {
            double x = mercatorX(item.getPosition().longitude) * worldPx;
            double y = mercatorY(item.getPosition().latitude) * worldPx;
            Cluster<T> target = null;
            for (int i = 0; i < clusters.size(); i++) {
                double[] c = centres.get(i);
                if (Math.hypot(x - c[0], y - c[1]) <= limit) {
                    target = clusters.get(i);
                    break;
                }
            }
            if (target == null) {
                target = new Cluster<>();
                clusters.add(target);
                centres.add(new double[]{x, y});
            }
            target.add(item);
        }
        for (Cluster<T> cluster : clusters) {
            BitmapDescriptor icon = cluster.getSize() == 1
                    ? cluster.getItems().get(0).getBitmapDescriptor()
                    : BitmapDescriptorFactory.fromBitmap(countBitmap(cluster.getSize()));
            if (icon == null) {
                // An item without an icon gets no marker of its own; it still counts in a cluster.
                continue;
            }
            MarkerOptions options = new MarkerOptions().position(cluster.getPosition()).icon(icon);
            mMarkers.put(mMap.addOverlay(options), cluster);
        }
    }

    /** A round blue badge with the number of items. */
    private Bitmap countBitmap(int count) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int size = (int) (36 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff3d7ed8);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
