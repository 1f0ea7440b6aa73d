package com.alderen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.alderen.ktma";
  public static final String ORGANIZATION_ID = "-L2w4g_pdRQMxO90ihTV";
  public static final String PHONE_NUMBER = "555-555-0100";
  public static final String app_type = "KTMA";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ktma";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.4.4";
}
