package com.bradalor.hailianphone.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The faces cut from the camera picture, shown in the grid over the camera view.
 */
public class CameraGridViewAdpter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<Bitmap> mFaces;

    public CameraGridViewAdpter(Context context, ArrayList<Bitmap> faces) {
        mContext = context;
        mFaces = faces;
    }

    public void notifyDataSetChanged(ArrayList<Bitmap> faces) {
        mFaces = faces;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFaces == null ? 0 : mFaces.size();
    }

    @Override
    public Object getItem(int position) {
        return mFaces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            int size = (int) (80 * mContext.getResources().getDisplayMetrics().density);
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageBitmap(mFaces.get(position));
        return imageView;
    }
}
