package com.brarevex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brarevex";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 761;
  public static final String VERSION_NAME = "761.0";
}
