package com.tortevex.chiptuning;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tortevex.chiptuning";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 20505001;
  public static final String VERSION_NAME = "2.5.5";
  public static final Boolean CHECK_ENGINE_ON = false;
  public static final Boolean DEBUG_TEST_DATA = false;
  public static final Boolean LOGS_ENABLED = false;
  public static final Boolean LOG_BT_COMMS = false;
  public static final Boolean LOG_VERBOSE_BT_COMMS = false;
  public static final Boolean PRODUCTION_FLAVOUR = true;
  public static final Boolean SAVE_LOGS = false;
  public static final String SERVER_ADDRESS = "https://app.service.example/webservice";
  public static final String SERVER_USER = "user%40mail.example";
}
