package com.bradalor.hailianphone.util.clusterutil;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/** Items close together on the screen, drawn as one marker at their mean position. */
public class Cluster<T extends ClusterItem> {
    private final ArrayList<T> mItems = new ArrayList<>();
    private LatLng mPosition;

    void add(T item) {
        mItems.add(item);
        double lat = 0;
        double lng = 0;
        for (T t : mItems) {
            lat += t.getPosition().latitude;
            lng += t.getPosition().longitude;
        }
        mPosition = new LatLng(lat / mItems.size(), lng / mItems.size());
    }

    /** The items (an ArrayList, in the order they were added). */
    public ArrayList<T> getItems() {
        return mItems;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    int getSize() {
        return mItems.size();
    }
}
