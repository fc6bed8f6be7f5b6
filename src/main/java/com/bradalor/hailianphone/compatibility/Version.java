package com.bradalor.hailianphone.compatibility;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Version {
    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }
}
