package hisense.phone.monitor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import hisense.phone.monitor.utils.BitmapUtil;

/**
 * The watermark burnt into the pushed and recorded video: a bitmap of width x height placed in
 * one corner (orientation) with the given margins. refresh() redraws it with the current time
 * and position, for the resolution, user name and id it was made for.
 */
public class Watermark {
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 3;
    public static final int BOTTOM_RIGHT = 4;

    public Bitmap markImg;
    public int width;
    public int height;
    public int orientation;
    public int vMargin;
    public int hMargin;
    private final Context context;
    private final String resolution;
    private final String name;
    private final String id;
    private boolean addGps;
    private boolean addTime;

    public Watermark(Bitmap markImg, int width, int height, Context context, String resolution,
                     int orientation, String name, String id) {
        this.markImg = markImg;
        this.width = width;
        this.height = height;
        this.context = context;
        this.resolution = resolution;
        this.orientation = orientation;
        this.name = name;
        this.id = id;
    }

    public void setAddGps(boolean addGps) {
        this.addGps = addGps;
    }

    public void setAddTime(boolean addTime) {
        this.addTime = addTime;
    }

    public void refresh() {
        markImg = BitmapUtil.generateRtmpWatermark(width, height, context, resolution, name, id, addTime, addGps);
    }
}
