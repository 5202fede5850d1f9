package com.norrebex.cloudvideo.common;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norrebex.cloudvideo.xingcun";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all_xingcun";
  public static final int VERSION_CODE = 56;
  public static final String VERSION_NAME = "1.0.56";
}
