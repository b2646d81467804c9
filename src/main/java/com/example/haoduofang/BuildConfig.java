package com.example.haoduofang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.haoduofang";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from build type: release
  public static final String HTTP_HEAD = "https://";
  public static final String IP_ADDRESS = "app.server.example";
  public static final String WEBSOCK_HEAD = "wss://";
}
