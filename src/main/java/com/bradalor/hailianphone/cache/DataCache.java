package com.bradalor.hailianphone.cache;

import android.util.LruCache;

/**
 * In-memory cache of small byte blobs (e.g. video thumbnails) by name, up to 8 MB in all; the
 * least recently used entries are dropped first.
 */
public class DataCache {
    private static final int MAX_BYTES = 8 * 1024 * 1024;
    private static final DataCache sInstance = new DataCache();

    private final LruCache<String, byte[]> mCache = new LruCache<String, byte[]>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    public static DataCache getInstance() {
        return sInstance;
    }

    public byte[] get(String name) {
        return name == null ? null : mCache.get(name);
    }

    public void save(String name, byte[] data) {
        if (name != null && data != null) {
            mCache.put(name, data);
        }
    }
}
