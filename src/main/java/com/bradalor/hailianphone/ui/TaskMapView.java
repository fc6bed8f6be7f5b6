/*
 * Shows a static map image for a stored longitude and latitude and opens OpenMapActivity with
 * those coordinates when tapped. The image is loaded by refresh, which attaching to a window
 * calls; setLocation and setViewSize only store values, so refresh must be called again after them
 * once the view is already attached.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.OpenMapActivity;

public class TaskMapView extends ImageView implements View.OnClickListener {
    /**
     * -1 in either coordinate means no location, and onClick then does nothing.
     */
    double mLongitude = -1;
    double mLatitude = -1;
    Context mContext;
    int mWidth = 0;
    int mHeight = 0;

    public TaskMapView(Context context) {
        this(context, null);
    }

    public TaskMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        setOnClickListener(this);
    }

    public void setLocation(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        refresh();
    }

    public void refresh() {
        // Width and height are whatever setViewSize last gave, 0 if it was never called; the same
        // point is both the map center and its marker.
        String mapUrl = "http://api.map.baidu.com/staticimage?center="+mLongitude+","+mLatitude+"&width="+mWidth+"&height="+mHeight+"&zoom=18&markers="+mLongitude+","+mLatitude;
        // The placeholder shows until the image has loaded.
        Glide.with(mContext).load(mapUrl)
                .placeholder(R.drawable.contact_map_on)
                .into(this);
    }

    @Override
    public void onClick(View v) {
        if(mLongitude == -1 || mLatitude == -1) {
            return;
        }

        Intent intent = new Intent(mContext, OpenMapActivity.class);
        intent.putExtra("LON",mLongitude);
        intent.putExtra("LAT",mLatitude);
        // The map screen labels its marker with NAME: the place this view describes.
        CharSequence name = getContentDescription();
        intent.putExtra(OpenMapActivity.KEY_EXTRA_NAME, name == null ? "" : name.toString());
        mContext.startActivity(intent);
    }
}
