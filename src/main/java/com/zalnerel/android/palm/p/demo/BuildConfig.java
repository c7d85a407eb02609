package com.zalnerel.android.palm.p.demo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalnerel.android.palm.p.demo";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.25";
  public static final int VERSION_CODE = 1325;
}
