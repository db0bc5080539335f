package com.brivovia.apmsdk.log;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.brivovia.apmsdk.log";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String LOG_SERVER = "http://sdk.payment.example/sdk/logv3.htm";
  public static final String SHELL_VERSION = "3.5.0.12";
  public static final Boolean DEBUG_MODE = false;
}
