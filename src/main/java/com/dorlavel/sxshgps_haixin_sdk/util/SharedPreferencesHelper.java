package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写SharedPreferences（SDK只存字符串）
 */
public class SharedPreferencesHelper {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesHelper(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** 保存；null删除该键 */
    public void put(String key, Object object) {
        sharedPreferences.edit().putString(key, object == null ? null : String.valueOf(object)).commit();
    }

    public Object getSharedPreference(String key, Object defaultObject) {
        return sharedPreferences.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
