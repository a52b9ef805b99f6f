package com.normelor.games505.Terraria;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.normelor.games505.Terraria";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 301291;
  public static final String VERSION_NAME = "1.4.4.9.6";
}
