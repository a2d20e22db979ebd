package il.co.quatevo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "il.co.quatevo";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 385;
  public static final String VERSION_NAME = "1.3.385";
}
