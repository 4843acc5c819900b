package de.tallatro.gross.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.tallatro.gross.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "falconProd";
  public static final int VERSION_CODE = 1004003;
  public static final String VERSION_NAME = "1.4.3";
  public static final String HOST_URI_DE = "https://de.app.example";
  public static final String HOST_URI_PL = "https://pl.app.example";
  public static final String HOST_URI_HU = "https://hu.app.example";
}
