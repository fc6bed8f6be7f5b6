/*
 * Holds one lazily created, process-wide preferences object that keeps an Android Context and the
 * absolute path of its private files directory. setContext fills both fields, and getString reads
 * a string resource by id, falling back to the PhoneManager's context when none was set.
 */
package com.bradalor.hailianphone;

import android.content.Context;

public class PhonePreferences {
    private static final String TAG = "PhonePreferences";
    private static final int LINPHONE_CORE_RANDOM_PORT = -1;
    private static PhonePreferences instance;

    /**
     * synchronized makes concurrent first calls share one instance instead of each creating its
     * own.
     */
    public static final synchronized PhonePreferences instance() {
        if (instance == null) {
            instance = new PhonePreferences();
        }
        return instance;
    }


    private Context mContext;
    private String basePath;

    private PhonePreferences() {
    }

    public void setContext(Context context) {
        mContext = context;
        // basePath is derived from the context just stored, so it is only valid after this call.
        basePath = mContext.getFilesDir().getAbsolutePath();
    }

    private String getString(int key) {
        // Falls back only when PhoneManager reports an instance; if neither source provides a
        // context, mContext stays null and the next line fails.
        if (mContext == null && PhoneManager.isInstanciated()) {
            mContext = PhoneManager.getInstance().getContext();
        }
        return mContext.getString(key);
    }

}
