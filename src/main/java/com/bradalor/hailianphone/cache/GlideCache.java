/*
 * Configures the app-wide Glide image loader. applyOptions points its disk cache at a folder under
 * the public DCIM directory, and registerComponents routes every GlideUrl-to-InputStream load
 * through OkHttpsUrlLoader, first adding a pass-through transcoder when the HTTPS setting is on.
 */
package com.bradalor.hailianphone.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.module.AppGlideModule;
import com.bradalor.hailianphone.player.glide.OkHttpsUrlLoader;
import com.bradalor.hailianphone.util.SPSettingUtils;

import java.io.File;
import java.io.InputStream;

/**
 * The annotation lets Glide's annotation processor find this module and build the generated app
 * module from it.
 */
@GlideModule
public class GlideCache extends AppGlideModule {
    private static final String TAG = "GlideCache";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String downloadDirectoryPath = storageDirectory + "/GlideCache";
        //设置缓存
        int cacheSize = 500 * 1000 * 1000;       //500MB
        // The product is 500,000,000 bytes, a decimal limit; past it the LRU cache evicts the
        // least recently used entries from the GlideCache folder.
        builder.setDiskCache(new DiskLruCacheFactory(downloadDirectoryPath, cacheSize));
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        if (SPSettingUtils.getUseHttps(context)) {
            // Only with HTTPS enabled: this transcoder hands back the resource it is given,
            // unchanged.
            registry.register(GlideUrl.class, InputStream.class, new ResourceTranscoder() {
                @Nullable
                @Override
                public Resource transcode(@NonNull Resource toTranscode, @NonNull Options options) {
                    return toTranscode;
                }
            });

        }
        Log.d(TAG,"registerComponents");
        // Runs whatever the HTTPS setting is, replacing any loaders already registered for this
        // model and data pair.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpsUrlLoader.Factory());
    }
}
