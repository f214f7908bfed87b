package au.net.solraro.aeryx;

public final class R {

  private R() {}

  public static final class mipmap {

    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_background = 0x7f0a0001;

    public static int ic_launcher_foreground = 0x7f0a0002;

    public static int ic_launcher_round = 0x7f0a0003;
  }

  public static final class string {

    private string() {}

    public static int app_name = 0x7f0c0001;

    public static int gcm_defaultSenderId = 0x7f0c0023;

    public static int google_api_key = 0x7f0c0024;

    public static int google_app_id = 0x7f0c0025;

    public static int google_crash_reporting_api_key = 0x7f0c0026;

    public static int google_storage_bucket = 0x7f0c0027;

    public static int notification_channel_name = 0x7f0c0075;

    public static int notification_tracking = 0x7f0c0076;

    public static int project_id = 0x7f0c0077;

    public static int cd_clear_query = 0x7f0c0078;
  }

  public static final class style {

    private style() {}

    public static int Theme_Aeryx = 0x7f0d000a;
  }
}
