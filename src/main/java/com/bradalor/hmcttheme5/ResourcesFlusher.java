package com.bradalor.hmcttheme5;

import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Drops the drawable and colour caches of a Resources object after its configuration changed, so
 * the next lookups load the resources of the new configuration (e.g. night mode).
 */
class ResourcesFlusher {
    private static final String TAG = "ResourcesFlusher";
    private static final String[] CACHES = {"mDrawableCache", "mColorDrawableCache", "mComplexColorCache"};

    static void flush(Resources resources) {
        try {
            Object impl = readField(Resources.class, resources, "mResourcesImpl");
            for (String name : CACHES) {
                Object cache = readField(impl.getClass(), impl, name);
                if (cache != null) {
                    // -1 marks every configuration bit as changed, so every entry is pruned.
                    cache.getClass().getMethod("onConfigurationChange", int.class).invoke(cache, -1);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "flush failed", e);
        }
    }

    private static Object readField(Class<?> cls, Object target, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
