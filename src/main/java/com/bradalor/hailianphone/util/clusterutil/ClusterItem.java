package com.bradalor.hailianphone.util.clusterutil;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/** A point put on the map through a ClusterManager: its place and its marker icon. */
public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();

    String getName();

    String getUserNum();
}
