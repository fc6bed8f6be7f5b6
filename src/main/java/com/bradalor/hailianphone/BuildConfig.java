package com.bradalor.hailianphone;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.bradalor.hailianphone";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "HaiLian";
  public static final int VERSION_CODE = 40030030;
  public static final String VERSION_NAME = "4.03.030";
}
