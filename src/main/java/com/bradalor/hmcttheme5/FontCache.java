/*
 * Keeps one shared cache of Typeface objects keyed by path string, created lazily through a holder
 * class. Fonts are loaded from app assets or from a file path and held through soft references, so
 * the garbage collector may drop them under memory pressure; they are then loaded again on the
 * next request. Both lookups share one map, so the same string used for an asset and for a file
 * maps to a single entry.
 */
package com.bradalor.hmcttheme5;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

class FontCache {
    private Map<String, SoftReference<Typeface>> typefaceMap = new HashMap<>();

    private FontCache() {
    }

    public static FontCache getInstance() {
        return FontUtilHolder.instance;
    }

    public Typeface getTypefaceByPath(Context context, String typefacePath) {
        Typeface typeface = null;
        SoftReference<Typeface> typefaceRef = typefaceMap.get(typefacePath);
        // The assignment inside the condition reads the referent once. A cleared reference yields
        // null and forces a reload, the same as a missing entry.
        if (typefaceRef == null || (typeface = typefaceRef.get()) == null) {
            try
            {
                // The application context's assets are used, so the Typeface does not hold on to
                // the caller's context.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), typefacePath);
                Log.e("FontCache", "create Typeface from asset success: " + typefacePath);
            }
            catch (Exception e)
            {
                Log.e("FontCache", "create Typeface from asset failed: " + typefacePath + "; msg "+e.getMessage()+"; e "+e.toString());
                // A failed load returns null and caches nothing, so the next call with the same
                // path tries again.
                return null;
            }
            typefaceRef = new SoftReference<>(typeface);
            typefaceMap.put(typefacePath, typefaceRef);
        }
        return typeface;
    }

    public Typeface getTypefaceByFile(Context context, String typefacePath) {
        Typeface typeface = null;
        SoftReference<Typeface> typefaceRef = typefaceMap.get(typefacePath);
        if (typefaceRef == null || (typeface = typefaceRef.get()) == null) {
            try
            {
                typeface = Typeface.createFromFile(typefacePath);
                Log.e("FontCache", "create Typeface from file success: " + typefacePath);
            }
            catch (Exception e)
            {
                Log.e("FontCache", "create Typeface from file failed: " + typefacePath + "; msg "+e.getMessage()+"; e "+e.toString());
                return null;
            }
            typefaceRef = new SoftReference<>(typeface);
            typefaceMap.put(typefacePath, typefaceRef);
        }

        return typeface;
    }

    /**
     * The holder class is initialized on the first getInstance() call, and class initialization
     * runs only once, so exactly one FontCache is created.
     */
    private static class FontUtilHolder {

        private static FontCache instance = new FontCache();
    }
}
