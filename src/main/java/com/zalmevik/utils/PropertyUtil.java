package com.zalmevik.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Device properties the kit's settings depend on.
 */
public class PropertyUtil {
    /**
     * System property naming the partner domain this device's service hosts belong to.
     */
    private static final String PROPERTY_HOST_DOMAIN = "persist.sys.host.domain";

    /**
     * "" when the property is not set or can't be read.
     */
    public static String getHostDomain() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, PROPERTY_HOST_DOMAIN, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacture() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
