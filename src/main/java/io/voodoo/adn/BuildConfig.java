package io.voodoo.adn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "io.voodoo.adn";
  public static final String BUILD_TYPE = "release";
  public static final boolean FORCE_LOGS = Boolean.parseBoolean("false");
  public static final String TRACKER_BASE_URL = "https://adn-collector.ads-vendor.example/sdk";
  public static final String VERSION_NAME = "2.6.6";
}
