package nl.gardabex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nl.Westhaven";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WesthavenOldApi";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.2.1";
  public static final String altUrl = "";
  public static final String FLAVOR_building = "Westhaven";
  public static final String FLAVOR_apiVariant = "oldApi";
}
