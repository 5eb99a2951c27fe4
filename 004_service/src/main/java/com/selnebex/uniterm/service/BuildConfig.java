package com.selnebex.uniterm.service;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selnebex.uniterm.service";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 48775;
  public static final String VERSION_NAME = "8.3.3.48775";
}
