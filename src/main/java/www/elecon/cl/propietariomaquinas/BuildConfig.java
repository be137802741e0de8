package www.elecon.cl.propietariomaquinas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "www.elecon.cl.propietariomaquinas";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "25.0";
}
