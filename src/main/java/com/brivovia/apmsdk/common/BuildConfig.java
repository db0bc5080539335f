package com.brivovia.apmsdk.common;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.brivovia.apmsdk.common";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final Boolean DEBUG_MODE = false;
    public static final String LOG_SERVER = "http://log.example/sdk/logv3.htm";
    public static final String SHELL_VERSION = "3.5.0.12";
}
