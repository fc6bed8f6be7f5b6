/*
 * Wraps the private "profile" SharedPreferences file in a lazily created singleton. Reads fall
 * back to fixed defaults for absent keys, and each write is committed synchronously through a
 * fresh editor.
 */
package com.dorlavel.sxshgps_haixin_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharePreference帮助类
 */
public class ShPHelper {
    private static ShPHelper instance;
    public static final String xmlName="profile";
    private Context mCtx;
    private SharedPreferences sp;

    private ShPHelper(Context ctx){
        this.mCtx = ctx;
        this.sp = this.mCtx.getSharedPreferences(xmlName,Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor editor(){
        return sp.edit();
    }

    /**
     * Only the first call's Context opens the file, and it is held for the life of the process.
     * Later arguments are ignored.
     */
    public static ShPHelper getInstance(Context ctx){
        if(instance == null){
            instance = new ShPHelper(ctx);
        }
        return instance;
    }

    public boolean readBoolean(String key){
        // An absent key reads as true, so a flag that was never written counts as set.
        return sp.getBoolean(key,true);
    }

    public float readFloat(String key){
        return sp.getFloat(key,-0.0f);
    }

    public int readInt(String key){
        // -1 marks an absent key, so a stored -1 cannot be told apart from a missing one.
        return sp.getInt(key,-1);
    }

    public String readStr(String key){
        return sp.getString(key,"");
    }

    public Set<String> readStrSet(String key){
        Set<String> defSet= new HashSet<String>();
        return sp.getStringSet(key, defSet);
    }

    public void writeBoolean(String key,boolean val){
        SharedPreferences.Editor editor =editor() ;
        editor.putBoolean(key, val).commit();
    }

    public void writeFloat(String key,float val){
        SharedPreferences.Editor editor =editor() ;
        editor.putFloat(key, val).commit();
    }

    public void writeInt(String key,int val){
        SharedPreferences.Editor editor =editor() ;
        editor.putInt(key, val).commit();
    }

    public void writeStingSet(String key,Set<String> val){
        SharedPreferences.Editor editor =editor() ;
        editor.putStringSet(key, val).commit();
    }

    public void writeString(String key,String val){
        SharedPreferences.Editor editor =editor() ;
        editor.putString(key, val).commit();
    }

}
