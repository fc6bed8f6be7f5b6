package com.zalmevik.hirtc.android.kit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.zalmevik.hirtc.android.kit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unified";
  public static final String VERSION_NAME = "1.1.3.4.tzf-snapshot";
  public static final boolean SNAP_SHOT = true;
  public static final String TAG_VERSION = "1.1.3.202411205-dirty-unmerged";
  public static final String BUILD_TIME = "2024-11-20 03:40:33";
  public static final String BUILD_COMMIT = "77f12307";
}
