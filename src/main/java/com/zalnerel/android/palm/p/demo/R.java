package com.zalnerel.android.palm.p.demo;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034154;
    public static int white = 2131034910;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165325;
  }

  public static final class id {
    private id() {}

    public static int address_tv = 2131230796;
    public static int av_loading_view = 2131230813;
    public static int bottom_tv = 2131230821;
    public static int content_cl = 2131230864;
    public static int content_cl_1 = 2131230865;
    public static int custom_image_view = 2131230875;
    public static int default_group = 2131230882;
    public static int first_title_label = 2131230930;
    public static int float_ll = 2131230938;
    public static int gate_gif = 2131230944;
    public static int gate_group = 2131230945;
    public static int gate_group_guangjian = 2131230946;
    public static int info_tv = 2131230975;
    public static int init_rl = 2131230976;
    public static int location_id_tv = 2131230999;
    public static int metaball = 2131231027;
    public static int name_tv = 2131231061;
    public static int nat_cl = 2131231062;
    public static int nat_date_tv = 2131231063;
    public static int nat_duration_c_tv = 2131231064;
    public static int nat_duration_tv = 2131231065;
    public static int nat_durationsuffix_tv = 2131231066;
    public static int nat_label = 2131231067;
    public static int pass_icon = 2131231112;
    public static int pass_tv = 2131231113;
    public static int power_info = 2131231122;
    public static int qr_iv = 2131231126;
    public static int regBtn = 2131231132;
    public static int root_rl = 2131231139;
    public static int tip_iv = 2131231241;
    public static int title_f = 2131231244;
    public static int title_f2 = 2131231245;
    public static int tv_init_tips = 2131231261;
    public static int tv_roi_tips = 2131231268;
    public static int tv_tip_0 = 2131231271;
    public static int vac_cl = 2131231282;
    public static int vac_date_tv = 2131231283;
    public static int vac_label = 2131231284;
    public static int vac_needletimes_tv = 2131231285;
    public static int version_name = 2131231286;
    public static int ykm_type_tv = 2131231305;
    public static int ymk_time_tv = 2131231306;
  }

  public static final class layout {
    private layout() {}

    public static int activity_gate_mode_guang_jian = 2131427356;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_biowavepass = 2131558402;
    public static int ic_launcher = 2131558403;
    public static int ic_launcher_round = 2131558404;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689504;
    public static int app_name_xt = 2131689505;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_PalmDemo = 2131755134;
    public static int Theme_PalmDemo = 2131755643;
  }
}
