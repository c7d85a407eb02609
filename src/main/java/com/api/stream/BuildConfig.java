package com.api.stream;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.api.stream";
  @Deprecated
  public static final String APPLICATION_ID = "com.api.stream";
  public static final String BUILD_TYPE = "release_P";
  public static final String FLAVOR = "veinshine_P";
  public static final int VERSION_CODE = 1325;
  public static final String VERSION_NAME = "v1.3.25";
}
