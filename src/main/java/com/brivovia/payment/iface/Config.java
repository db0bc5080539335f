/*
 * Fixed build constants for the iface package: debugging is off, it is a release build at version
 * code 1 named "1.0", and it carries the log server address and a shell version string.
 */
package com.brivovia.payment.iface;

public final class Config {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brivovia.payment.iface";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String LOG_SERVER = "http://sdk.payment.example/sdk/logv3.htm";
  public static final String SHELL_VERSION = "3.5.0.12";
  public static final Boolean DEBUG_MODE = false;
}
