/*
 * Stand-in for the Baidu Map SDK (not served): makes marker images from resources, assets,
 * bitmaps and views. A source that can't be read gives null, as the SDK does.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapDescriptorFactory {
    private static Context context;

    /** MapView hands its context over, so that resources and assets can be read. */
    static void setContext(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    private static Context context() {
        // The SDK reads resources through the context it was initialised with.
        return context != null ? context : SDKInitializer.getContext();
    }

    public static BitmapDescriptor fromResource(int resId) {
        Context c = context();
        if (c == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), resId);
        if (bitmap == null) {
            // Shape drawables (XML) have no bitmap to decode: draw them instead.
            android.graphics.drawable.Drawable d = androidx.core.content.ContextCompat.getDrawable(c, resId);
            if (d == null) {
                return null;
            }
            int w = Math.max(1, d.getIntrinsicWidth());
            int h = Math.max(1, d.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, w, h);
            d.draw(new Canvas(bitmap));
        }
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromAsset(String name) {
        Context c = context();
        if (c == null) {
            return null;
        }
        try (InputStream in = c.getAssets().open(name)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDescriptor(bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }

    /** Measures and lays out the view at its wanted size and draws it into a bitmap. */
    public static BitmapDescriptor fromView(View view) {
        if (view == null) {
            return null;
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }
}
