package com.ralrevan.blazstar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrevan.blazstar";
  public static final String BUILD_TYPE = "google";
  public static final String VERSION_NAME = "1.0.3";
  public static final int VERSION_CODE = 4;
}
