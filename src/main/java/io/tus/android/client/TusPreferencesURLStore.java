/*
 * Persists tus upload URLs in SharedPreferences under each upload's fingerprint, and also records
 * the most recent fingerprint and a file path under the fixed keys "fingerprint" and "filepath".
 * get, set and remove serve the TusURLStore contract, while the extra getters let a caller find
 * the last upload again; setFilePath must be called before set for that path to be saved with it.
 */
package io.tus.android.client;

import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import io.tus.java.client.TusURLStore;

import java.net.MalformedURLException;
import java.net.URL;

public class TusPreferencesURLStore implements TusURLStore {
    private SharedPreferences preferences;
    /**
     * Held only in memory until set writes it; getFilePath reads the stored value, not this field.
     */
    private String filePath;

    public TusPreferencesURLStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public URL get(String fingerprint) {
        if (fingerprint.length() == 0) {
            return null;
        }

        // An empty fingerprint, a missing entry or an unparseable URL all yield null; an
        // unparseable entry is also removed so later lookups skip it.
        String urlStr = preferences.getString(fingerprint, "");
        Log.i("wangpeng", "UploadService TusPreferencesURLStore get fingerprint: " + fingerprint);
        Log.i("wangpeng", "UploadService TusPreferencesURLStore get urlStr: " + urlStr);
        if (urlStr.length() == 0) {
            return null;
        }

        try {
            return new URL(urlStr);
        } catch (MalformedURLException e) {
            remove(fingerprint);
        }

        return null;
    }

    @Override
    public void set(String fingerprint, URL url) {
        String urlStr = url.toString();
        Log.i("wangpeng", "UploadService TusPreferencesURLStore set fingerprint: " + fingerprint);
        Log.i("wangpeng", "UploadService TusPreferencesURLStore set url: " + url);

        if (fingerprint.length() == 0) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(fingerprint, urlStr);
        // Overwrites the pointer keys, so only the last fingerprint set is remembered.
        editor.putString("fingerprint", fingerprint);
        editor.putString("filepath", filePath);

        // apply writes asynchronously and exists from API 9; older versions fall back to the
        // blocking commit.
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    @Override
    public void remove(String fingerprint) {
        if (fingerprint.length() == 0) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(fingerprint);
        // Clears both pointer keys even when they belong to a different fingerprint than the one
        // being removed.
        editor.remove("fingerprint");
        editor.remove("filepath");
        Log.i("wangpeng", "UploadService TusPreferencesURLStore remove: " + fingerprint);

        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public String getUriString() {
        String uriString = preferences.getString("fingerprint", "");
        return uriString;
    }

    /**
     * Follows the stored pointer: reads the last fingerprint, then the URL saved under it.
     */
    public String getUrlString() {
        String fingerprint = getUriString();
        String urlString = preferences.getString(fingerprint, "");
        return urlString;
    }

    public void removeUriString() {
        SharedPreferences.Editor editor = preferences.edit();
        // Drops only the pointer; the URL entry under the fingerprint itself stays until remove is
        // called.
        editor.remove("fingerprint");
        Log.i("wangpeng", "UploadService TusPreferencesURLStore removeUriString ");

        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        String filePath = preferences.getString("filepath", "");
        return filePath;
    }

    public void removeFileString() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("filepath");
        Log.i("wangpeng", "UploadService TusPreferencesURLStore removeFileString ");
        if (Build.VERSION.SDK_INT >= 9) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
