package net.torretia.mtgportal;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.torretia.mtgportal";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 192;
  public static final String VERSION_NAME = "0.1.192";
  public static final String DEFAULT_BASE_URL = "";
  public static final String GIT_COMMIT = "4b6e68c";
}
