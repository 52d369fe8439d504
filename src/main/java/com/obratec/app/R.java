package com.obratec.app;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int ic_launcher_background = 2131034208;

    public static int white = 2131034887;

    private color() {}
  }

  public static final class drawable {
    public static int green_tea_bud_leaves_green_tea_plantations_morning = 2131165319;

    public static int ic_launcher_background = 2131165330;

    public static int ic_launcher_foreground = 2131165331;

    public static int loading_icon = 2131165341;

    public static int logo = 2131165342;

    public static int rounded_edittext_bg = 2131165415;

    public static int simple_blue_wave_lines_presentation_background = 2131165416;

    public static int untitled_1 = 2131165420;

    public static int untitled_2 = 2131165421;

    private drawable() {}
  }

  public static final class id {
    public static int OTP = 2131230727;

    public static int Webviwe_main = 2131230735;

    public static int button = 2131230820;

    public static int guideline = 2131230931;

    public static int guideline2 = 2131230932;

    public static int guideline3 = 2131230933;

    public static int imageView = 2131230947;

    public static int imageView5 = 2131230948;

    public static int main = 2131230970;

    public static int textView1 = 2131231178;

    public static int textView2 = 2131231179;

    public static int textView3 = 2131231180;

    public static int textView4 = 2131231181;

    public static int textView_otp = 2131231182;

    public static int txt_Cyberengine = 2131231211;

    public static int txt_OPT = 2131231212;

    public static int txt_TP_Number = 2131231213;

    public static int txt_back_banner = 2131231214;

    public static int txt_back_click = 2131231215;

    public static int txt_mac = 2131231216;

    public static int txt_veriso = 2131231217;

    public static int txt_wait = 2131231218;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    public static int dashboard = 2131427358;

    public static int offline = 2131427433;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_foreground = 2131558401;

    public static int ic_launcher_round = 2131558402;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_KDU = 2131755097;

    public static int Theme_KDU = 2131755560;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    public static int network_security = 2131886082;

    private xml() {}
  }
}
