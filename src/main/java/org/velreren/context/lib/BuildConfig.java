package org.velreren.context.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "org.velreren.context.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "org.velreren.context.lib";
  public static final String API_VERSION = "10.0";
  public static final String HUIDU_VERSION = "";
}
