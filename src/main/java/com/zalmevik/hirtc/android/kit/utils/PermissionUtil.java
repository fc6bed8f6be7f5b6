package com.zalmevik.hirtc.android.kit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.zalmevik.hirtc.android.kit.SharedRuntime;

/**
 * Runtime permission checks against the kit's application context.
 */
public class PermissionUtil {
    /**
     * false while no context is set.
     */
    public static boolean hasPermission(String permission) {
        Context context = SharedRuntime.sharedInstance().getAppContext();
        return context != null
                && context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
