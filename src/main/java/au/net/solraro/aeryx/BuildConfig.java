package au.net.solraro.aeryx;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "example.aeryx";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1102;
  public static final String VERSION_NAME = "1.0";
  public static final String GIT_COMMIT = "69df1cc";
}
