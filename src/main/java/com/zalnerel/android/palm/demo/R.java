package com.zalnerel.android.palm.demo;

/** Application resources. Auto-generated class providing a namespace for package local assets */
public final class R {

  private R() {
    // Prevent instantiation
  }

  /** Animation resources class. */
  public static final class anim {
    public static int anim_circle_rotate = 2130771980;

    private anim() {
      // Prevent instantiation
    }
  }

  /** Attribute resources class. */
  public static final class attr {
    public static int indicatorColor = 2130903607;

    public static int indicatorName = 2130903611;

    public static int maxHeight = 2130903815;

    public static int maxWidth = 2130903820;

    public static int minHeight = 2130903826;

    public static int minWidth = 2130903830;

    private attr() {
      // Prevent instantiation
    }
  }

  /** Color resources class. */
  public static final class color {
    public static int actionsheet_blue = 2131034139;

    public static int actionsheet_gray = 2131034140;

    public static int alertdialog_black = 2131034141;

    public static int alertdialog_line = 2131034142;

    public static int alertdialog_white = 2131034143;

    public static int bg_color_24_hour = 2131034150;

    public static int bg_color_48_hour = 2131034151;

    public static int bg_color_72_hour = 2131034152;

    public static int bg_color_7_day = 2131034153;

    public static int black = 2131034154;

    public static int colorAccent = 2131034167;

    public static int colorPrimary = 2131034168;

    public static int colorPrimaryDark = 2131034169;

    public static int color_FFFFFF = 2131034170;

    public static int green = 2131034217;

    public static int green_new = 2131034218;

    public static int green_tt = 2131034219;

    public static int green_txt = 2131034220;

    public static int green_txt_1 = 2131034221;

    public static int location_id_bg = 2131034224;

    public static int purple_200 = 2131034886;

    public static int purple_500 = 2131034887;

    public static int purple_700 = 2131034888;

    public static int red = 2131034889;

    public static int red_txt = 2131034890;

    public static int teal_200 = 2131034903;

    public static int teal_700 = 2131034904;

    public static int textcolor = 2131034905;

    public static int transparent_trans = 2131034908;

    public static int transparent_white = 2131034909;

    public static int white = 2131034910;

    public static int white_trans = 2131034911;

    public static int white_trans1 = 2131034912;

    public static int yellow = 2131034913;

    public static int yellow_tips = 2131034914;

    public static int yellow_txt = 2131034915;

    private color() {
      // Prevent instantiation
    }
  }

  /** Drawable resources class. */
  public static final class drawable {
    public static int alertdialog_shape_corner_dialog_bg = 2131165304;

    public static int bottom_bg_tip = 2131165307;

    public static int ic_launcher_background = 2131165325;

    public static int ic_launcher_foreground = 2131165326;

    public static int shape_enter = 2131165406;

    public static int shape_loading = 2131165407;

    public static int shape_oval = 2131165408;

    public static int shape_stroke_trans_left_24 = 2131165409;

    public static int shape_stroke_trans_locatoin_id_bg = 2131165410;

    public static int shape_stroke_trans_right = 2131165411;

    public static int shape_stroke_white_2 = 2131165412;

    public static int shape_tips = 2131165413;

    private drawable() {
      // Prevent instantiation
    }
  }

  /** Id resources class. */
  public static final class id {
    public static int btn_cancel = 2131230826;

    public static int btn_input_manual = 2131230828;

    public static int btn_ok = 2131230829;

    public static int btn_scan_code = 2131230830;

    public static int constraintLayout1 = 2131230857;

    public static int constraintLayout2 = 2131230858;

    public static int constraintLayout_choose_input = 2131230859;
    public static int constraintLayout_results = 2131230860;

    public static int container = 2131230861;

    public static int et_input_name = 2131230919;

    public static int et_input_other = 2131230920;

    public static int et_input_phone = 2131230921;

    public static int gl_rgb = 2131230949;

    public static int image_view_ir = 2131230969;

    public static int image_view_rgb = 2131230970;

    public static int iv_close = 2131230981;

    public static int iv_loading = 2131230982;

    public static int iv_result = 2131230983;

    public static int iv_show_choose = 2131230984;

    public static int linear_layout_bottom = 2131230995;

    public static int linear_layout_capture_image = 2131230996;

    public static int topLine = 2131231249;

    public static int tv_delete = 2131231260;

    public static int tv_input_name = 2131231262;
    public static int tv_major = 2131231263;
    public static int tv_minor = 2131231264;
    public static int tv_msg = 2131231265;
    public static int tv_name = 2131231266;
    public static int tv_result = 2131231267;
    public static int tv_roi_tips = 2131231268;
    public static int tv_sub_toast = 2131231269;
    public static int tv_time = 2131231270;
    public static int tv_toast = 2131231272;

    private id() {
      // Prevent instantiation
    }
  }

  /** Layout resources class. */
  public static final class layout {
    public static int dialog_loading = 2131427373;

    public static int dialog_record_palm = 2131427375;

    public static int item_palm_bean = 2131427376;

    public static int toast_custom_view = 2131427440;

    private layout() {
      // Prevent instantiation
    }
  }

  /** Mipmap resources class. */
  public static final class mipmap {
    public static int bottom_logo = 2131558400;

    public static int close = 2131558401;

    public static int ic_launcher = 2131558403;

    public static int ic_launcher_round = 2131558404;

    public static int ic_return = 2131558405;

    public static int new_qr_green = 2131558406;

    public static int palm_device_500x500_circle = 2131558407;

    public static int palm_device_500x500_rect = 2131558408;

    public static int show_choose = 2131558409;

    public static int tips_crack = 2131558410;

    public static int tips_successful_enter = 2131558411;

    public static int tips_successful_registration = 2131558412;

    public static int tips_warnings = 2131558413;

    private mipmap() {
      // Prevent instantiation
    }
  }

  /** String resources class. */
  public static final class string {
    public static int Palm_too_down = 2131689472;

    public static int Palm_too_left = 2131689473;

    public static int Palm_too_right = 2131689474;

    public static int Palm_too_up = 2131689475;

    public static int auto_close = 2131689507;

    public static int auto_close_by_0s = 2131689508;

    public static int auto_close_by_5s = 2131689509;

    public static int cancel = 2131689516;

    public static int cannot_be_empty = 2131689517;

    public static int clock_in_and_out = 2131689522;

    public static int close = 2131689523;

    public static int confirm = 2131689524;

    public static int connect = 2131689525;

    public static int connected = 2131689526;

    public static int connected_error = 2131689527;

    public static int covid_19_vaccine = 2131689528;

    public static int delete = 2131689529;

    public static int delete_failed = 2131689530;

    public static int delete_success = 2131689531;

    public static int deleting = 2131689532;

    public static int detecting = 2131689533;

    public static int disconnect = 2131689534;

    public static int disconnected = 2131689535;

    public static int done = 2131689536;

    public static int enter_correct_featureid = 2131689537;

    public static int error_password = 2131689540;

    public static int green_code = 2131689544;

    public static int init_failed = 2131689547;

    public static int input_password = 2131689548;

    public static int input_your_name = 2131689549;

    public static int left_hand_scanned = 2131689551;

    public static int left_palm_registration_failed = 2131689552;

    public static int mode_identify = 2131689591;

    public static int mode_register = 2131689592;

    public static int name = 2131689655;

    public static int no_palm_detected = 2131689656;

    public static int no_vaccine_record = 2131689657;

    public static int nuclein = 2131689658;

    public static int other = 2131689659;

    public static int palm_exists_on_server = 2131689660;

    public static int palm_print = 2131689661;

    public static int palm_too_close = 2131689662;

    public static int palm_too_far = 2131689663;

    public static int phone = 2131689669;

    public static int please_try_again = 2131689670;

    public static int qr_user_demo = 2131689671;

    public static int reach_out = 2131689672;

    public static int recognition = 2131689673;

    public static int recognition_fail = 2131689674;

    public static int recognition_unregistered_palm = 2131689675;

    public static int registed_database = 2131689676;

    public static int register_fail = 2131689677;

    public static int register_fail_retry = 2131689678;

    public static int register_failed = 2131689679;

    public static int register_success = 2131689680;

    public static int register_time = 2131689681;

    public static int register_with_manual = 2131689682;

    public static int register_with_qr = 2131689683;

    public static int registration_user_info = 2131689684;

    public static int registry = 2131689685;

    public static int registry_success_welcome = 2131689686;

    public static int request_exception_error = 2131689687;

    public static int right_hand_scanned = 2131689688;

    public static int right_palm_registration_failed = 2131689689;

    public static int saved_successfully = 2131689690;

    public static int server_information_configuration = 2131689695;

    public static int start = 2131689715;

    public static int stop = 2131689717;

    public static int text_live_fail = 2131689718;

    public static int text_palm = 2131689719;

    public static int text_palm_tips = 2131689720;

    public static int text_query_fail = 2131689721;

    public static int text_show_qr_code = 2131689722;

    public static int text_skip = 2131689723;

    public static int time_and_negative = 2131689724;

    public static int toast_name_has_registry = 2131689725;

    public static int toast_not_null_name = 2131689726;

    public static int toast_not_null_phone = 2131689727;

    public static int toast_palm_has_registry = 2131689728;

    public static int wave_your_left_hand = 2131689729;

    public static int wave_your_right_hand = 2131689730;

    public static int welcome = 2131689731;

    private string() {
      // Prevent instantiation
    }
  }

  /** Style resources class. */
  public static final class style {
    public static int AVLoadingIndicatorView = 2131755008;

    public static int AVLoadingIndicatorView_Large = 2131755009;

    public static int AVLoadingIndicatorView_Small = 2131755010;

    public static int ActionSheetDialogStyle = 2131755011;

    public static int AlertDialogStyle = 2131755015;

    public static int Base_Theme_PalmDemo = 2131755134;

    public static int CustomDialog = 2131755305;
    public static int FullscreenDialog = 2131755306;
    public static int Theme_PalmDemo = 2131755643;
    public static int Transparent = 2131755758;
    public static int customDialog = 2131756136;

    private style() {
      // Prevent instantiation
    }
  }

  /** Styleable resources class. */
  public static final class styleable {
    public static int[] AVLoadingIndicatorView = {2130903607, 2130903611, 2130903815,
      2130903820, 2130903826, 2130903830};

    public static int AVLoadingIndicatorView_indicatorColor = 0;

    public static int AVLoadingIndicatorView_indicatorName = 1;
    public static int AVLoadingIndicatorView_maxHeight = 2;
    public static int AVLoadingIndicatorView_maxWidth = 3;
    public static int AVLoadingIndicatorView_minHeight = 4;
    public static int AVLoadingIndicatorView_minWidth = 5;

    private styleable() {
      // Prevent instantiation
    }
  }

  /** Xml resources class. */
  public static final class xml {
    public static int backup_rules = 2131886080;

    public static int data_extraction_rules = 2131886081;

    private xml() {
      // Prevent instantiation
    }
  }
}
