/*
 * Maps the app's color resource names to the int ids that Android's Resources lookups take, so
 * code names a color by a constant such as white instead of by a literal number. Nothing is
 * computed or shared at run time: a caller passes one of these ids to a call such as
 * Resources.getColor and gets back the color the resource defines. Every value carries the 0x7f0d
 * prefix and differs only in its low bits, which keeps these ids apart from the dimension ids in
 * the next class, whose prefix is 0x7f09.
 */
package com.soldavia.chat;

/**
 * Holds only public static final int fields initialised with literals, so each is a compile-time
 * constant and javac copies its number into every class that reads it. A changed value therefore
 * reaches a caller only when that caller is recompiled as well.
 */
public final class R$color {
  /**
   * Each constant is a lookup key, not a color. abc_background_cache_hint_selector_material_dark
   * is 0x7f0d00c0, and passing that int straight to a method that expects an ARGB value would draw
   * whatever those bits happen to encode rather than the resource's color, so resolve it through
   * Resources first.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 0x7f0d00c0;
  public static final int abc_background_cache_hint_selector_material_light = 0x7f0d00c1;
  public static final int abc_color_highlight_material = 0x7f0d00c2;
  /**
   * Numeric order does not follow the alphabetical order of the names. This entry holds the lowest
   * value, 0x7f0d0000, while the abc_ entries just above it sit in a separate run starting at
   * 0x7f0d00c0. Look ids up by name, and never derive one id from another by adding an offset.
   */
  public static final int abc_input_method_navigation_guard = 0x7f0d0000;
  public static final int abc_primary_text_disable_only_material_dark = 0x7f0d00c3;
  public static final int abc_primary_text_disable_only_material_light = 0x7f0d00c4;
  public static final int abc_primary_text_material_dark = 0x7f0d00c5;
  public static final int abc_primary_text_material_light = 0x7f0d00c6;
  public static final int abc_search_url_text = 0x7f0d00c7;
  public static final int abc_search_url_text_normal = 0x7f0d0001;
  public static final int abc_search_url_text_pressed = 0x7f0d0002;
  public static final int abc_search_url_text_selected = 0x7f0d0003;
  public static final int abc_secondary_text_material_dark = 0x7f0d00c8;
  public static final int abc_secondary_text_material_light = 0x7f0d00c9;
  /**
   * From here the lower run climbs by one per field in name order: accent_material_dark is
   * 0x7f0d0004 and accent_material_light is 0x7f0d0005. Referencing the field rather than copying
   * its literal keeps a caller tied to the name rather than to a number.
   */
  public static final int accent_material_dark = 0x7f0d0004;
  public static final int accent_material_light = 0x7f0d0005;
  public static final int background_action_bar_default = 0x7f0d0006;
  public static final int background_app_default = 0x7f0d0007;
  public static final int background_dropdown = 0x7f0d0008;
  public static final int background_floating_material_dark = 0x7f0d0009;
  public static final int background_floating_material_light = 0x7f0d000a;
  public static final int background_material_dark = 0x7f0d000b;
  public static final int background_material_light = 0x7f0d000c;
  public static final int background_widget_button = 0x7f0d000d;
  public static final int background_widget_default = 0x7f0d000e;
  public static final int black_a = 0x7f0d000f;
  public static final int blackon_color_charlie = 0x7f0d0010;
  /**
   * blue is 0x7f0d0011, that is 0x7f0d0000 plus 17. A log or debugger that prints ints in decimal
   * shows it as 2131558417, and searching this class for that decimal finds nothing, so convert
   * back to hex first.
   */
  public static final int blue = 0x7f0d0011;
  public static final int blue_a = 0x7f0d0012;
  public static final int blue_b = 0x7f0d0013;
  public static final int blue_c = 0x7f0d0014;
  public static final int blue_color_charlie = 0x7f0d0015;
  public static final int blue_color_charlie_new_default = 0x7f0d0016;
  public static final int blue_d = 0x7f0d0017;
  public static final int blue_e = 0x7f0d0018;
  public static final int blue_f = 0x7f0d0019;
  public static final int blue_g = 0x7f0d001a;
  public static final int blue_h = 0x7f0d001b;
  public static final int blue_i = 0x7f0d001c;
  public static final int blue_j = 0x7f0d001d;
  public static final int blue_k = 0x7f0d001e;
  public static final int blue_l = 0x7f0d001f;
  public static final int blue_light = 0x7f0d0020;
  public static final int blue_m = 0x7f0d0021;
  public static final int blue_n = 0x7f0d0022;
  public static final int blue_o = 0x7f0d0023;
  public static final int blue_p = 0x7f0d0024;
  public static final int bright_foreground_disabled_material_dark = 0x7f0d0025;
  public static final int bright_foreground_disabled_material_light = 0x7f0d0026;
  public static final int bright_foreground_inverse_material_dark = 0x7f0d0027;
  public static final int bright_foreground_inverse_material_light = 0x7f0d0028;
  public static final int bright_foreground_material_dark = 0x7f0d0029;
  public static final int bright_foreground_material_light = 0x7f0d002a;
  public static final int bub_my = 0x7f0d002b;
  public static final int bub_their = 0x7f0d002c;
  public static final int button_material_dark = 0x7f0d002d;
  public static final int button_material_light = 0x7f0d002e;
  public static final int color_pattern_path_dark = 0x7f0d002f;
  public static final int color_pattern_path_light = 0x7f0d0030;
  public static final int com_facebook_blue = 0x7f0d0031;
  public static final int com_facebook_button_background_color = 0x7f0d0032;
  public static final int com_facebook_button_background_color_disabled = 0x7f0d0033;
  public static final int com_facebook_button_background_color_pressed = 0x7f0d0034;
  public static final int com_facebook_button_like_background_color_selected = 0x7f0d0035;
  public static final int com_facebook_button_login_silver_background_color = 0x7f0d0036;
  public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0d0037;
  public static final int com_facebook_button_send_background_color = 0x7f0d0038;
  public static final int com_facebook_button_send_background_color_pressed = 0x7f0d0039;
  public static final int com_facebook_likeboxcountview_border_color = 0x7f0d003a;
  public static final int com_facebook_likeboxcountview_text_color = 0x7f0d003b;
  public static final int com_facebook_likeview_text_color = 0x7f0d003c;
  public static final int com_facebook_share_button_text_color = 0x7f0d003d;
  public static final int common_action_bar_splitter = 0x7f0d003e;
  public static final int common_signin_btn_dark_text_default = 0x7f0d003f;
  public static final int common_signin_btn_dark_text_disabled = 0x7f0d0040;
  public static final int common_signin_btn_dark_text_focused = 0x7f0d0041;
  public static final int common_signin_btn_dark_text_pressed = 0x7f0d0042;
  public static final int common_signin_btn_default_background = 0x7f0d0043;
  public static final int common_signin_btn_light_text_default = 0x7f0d0044;
  public static final int common_signin_btn_light_text_disabled = 0x7f0d0045;
  public static final int common_signin_btn_light_text_focused = 0x7f0d0046;
  public static final int common_signin_btn_light_text_pressed = 0x7f0d0047;
  /**
   * common_signin_btn_text_dark and common_signin_btn_text_light jump to 0x7f0d00ca and
   * 0x7f0d00cb, out of step with their neighbours at 0x7f0d0047 and 0x7f0d0048, because they
   * belong to the upper run that begins at 0x7f0d00c0.
   */
  public static final int common_signin_btn_text_dark = 0x7f0d00ca;
  public static final int common_signin_btn_text_light = 0x7f0d00cb;
  public static final int dialog_button_generic_pressed = 0x7f0d0048;
  public static final int dialog_divider_buttons_bar = 0x7f0d0049;
  public static final int dialog_shadow_color_bottom = 0x7f0d004a;
  public static final int dialog_shadow_color_top = 0x7f0d004b;
  public static final int dim_foreground_disabled_material_dark = 0x7f0d004c;
  public static final int dim_foreground_disabled_material_light = 0x7f0d004d;
  public static final int dim_foreground_material_dark = 0x7f0d004e;
  public static final int dim_foreground_material_light = 0x7f0d004f;
  public static final int divider_color_section = 0x7f0d0050;
  public static final int divider_color_section_title = 0x7f0d0051;
  public static final int divider_login_button = 0x7f0d0052;
  public static final int foreground_material_dark = 0x7f0d0053;
  public static final int foreground_material_light = 0x7f0d0054;
  /**
   * The one-letter series are not complete alphabets. The grey_ series skips e and i (grey_d is
   * followed by grey_f, and grey_h by grey_j), and the yellow_ series skips i, so code that builds
   * these names from consecutive letters would ask for fields that do not exist.
   */
  public static final int green_a = 0x7f0d0055;
  public static final int grey = 0x7f0d0056;
  public static final int grey_a = 0x7f0d0057;
  public static final int grey_b = 0x7f0d0058;
  public static final int grey_c = 0x7f0d0059;
  public static final int grey_d = 0x7f0d005a;
  public static final int grey_f = 0x7f0d005b;
  public static final int grey_g = 0x7f0d005c;
  public static final int grey_h = 0x7f0d005d;
  public static final int grey_j = 0x7f0d005e;
  public static final int grey_k = 0x7f0d005f;
  public static final int grey_l = 0x7f0d0060;
  public static final int grey_m = 0x7f0d0061;
  public static final int grey_n = 0x7f0d0062;
  public static final int grey_o = 0x7f0d0063;
  public static final int grey_p = 0x7f0d0064;
  public static final int highlighted_text_material_dark = 0x7f0d0065;
  public static final int highlighted_text_material_light = 0x7f0d0066;
  public static final int hint_foreground_material_dark = 0x7f0d0067;
  public static final int hint_foreground_material_light = 0x7f0d0068;
  public static final int marker_color_green = 0x7f0d0069;
  public static final int marker_color_grey = 0x7f0d006a;
  public static final int marker_color_orange = 0x7f0d006b;
  public static final int marker_color_red = 0x7f0d006c;
  public static final int material_blue_grey_800 = 0x7f0d006d;
  public static final int material_blue_grey_900 = 0x7f0d006e;
  public static final int material_blue_grey_950 = 0x7f0d006f;
  public static final int material_deep_teal_200 = 0x7f0d0070;
  public static final int material_deep_teal_500 = 0x7f0d0071;
  public static final int material_grey_100 = 0x7f0d0072;
  public static final int material_grey_300 = 0x7f0d0073;
  public static final int material_grey_50 = 0x7f0d0074;
  public static final int material_grey_600 = 0x7f0d0075;
  public static final int material_grey_800 = 0x7f0d0076;
  public static final int material_grey_850 = 0x7f0d0077;
  public static final int material_grey_900 = 0x7f0d0078;
  public static final int orange_color_charlie = 0x7f0d0079;
  public static final int overlay_avatar_settings = 0x7f0d007a;
  public static final int primary_dark_material_dark = 0x7f0d007b;
  public static final int primary_dark_material_light = 0x7f0d007c;
  public static final int primary_material_dark = 0x7f0d007d;
  public static final int primary_material_light = 0x7f0d007e;
  public static final int primary_text_default_material_dark = 0x7f0d007f;
  public static final int primary_text_default_material_light = 0x7f0d0080;
  public static final int primary_text_disabled_material_dark = 0x7f0d0081;
  public static final int primary_text_disabled_material_light = 0x7f0d0082;
  public static final int red_a = 0x7f0d0083;
  public static final int red_b = 0x7f0d0084;
  public static final int red_c = 0x7f0d0085;
  public static final int ripple_material_dark = 0x7f0d0086;
  public static final int ripple_material_light = 0x7f0d0087;
  public static final int secondary_text_default_material_dark = 0x7f0d0088;
  public static final int secondary_text_default_material_light = 0x7f0d0089;
  public static final int secondary_text_disabled_material_dark = 0x7f0d008a;
  public static final int secondary_text_disabled_material_light = 0x7f0d008b;
  /**
   * The six supstore_ ids run consecutively from 0x7f0d008c to 0x7f0d0091, but no code here groups
   * them. Each must still be referenced by its own name.
   */
  public static final int supstore_broadcast = 0x7f0d008c;
  public static final int supstore_events = 0x7f0d008d;
  public static final int supstore_games = 0x7f0d008e;
  public static final int supstore_groups = 0x7f0d008f;
  public static final int supstore_limited = 0x7f0d0090;
  public static final int supstore_open = 0x7f0d0091;
  public static final int switch_thumb_disabled_material_dark = 0x7f0d0092;
  public static final int switch_thumb_disabled_material_light = 0x7f0d0093;
  /**
   * switch_thumb_material_dark and switch_thumb_material_light sit in the upper run at 0x7f0d00cc
   * and 0x7f0d00cd, while the disabled and normal variants around them stay in the lower run at
   * 0x7f0d0092 to 0x7f0d0095. The variants are separate ids, so code that wants one must name it
   * explicitly.
   */
  public static final int switch_thumb_material_dark = 0x7f0d00cc;
  public static final int switch_thumb_material_light = 0x7f0d00cd;
  public static final int switch_thumb_normal_material_dark = 0x7f0d0094;
  public static final int switch_thumb_normal_material_light = 0x7f0d0095;
  public static final int text_color_action_bar_login_title = 0x7f0d0096;
  public static final int text_color_action_bar_subtitle = 0x7f0d0097;
  public static final int text_color_action_bar_title = 0x7f0d0098;
  public static final int text_color_button_blue = 0x7f0d0099;
  public static final int text_color_chat_message = 0x7f0d009a;
  /**
   * Four text colors are placed in the upper run: text_color_conversation_last_message at
   * 0x7f0d00ce, text_color_conversation_name at 0x7f0d00cf, text_color_dialog_moods_header at
   * 0x7f0d00d0 and text_hyperlink at 0x7f0d00d1, which is the highest id in this class.
   */
  public static final int text_color_conversation_last_message = 0x7f0d00ce;
  public static final int text_color_conversation_name = 0x7f0d00cf;
  public static final int text_color_dashboard = 0x7f0d009b;
  public static final int text_color_default = 0x7f0d009c;
  public static final int text_color_dialog_moods_header = 0x7f0d00d0;
  public static final int text_color_hint_default = 0x7f0d009d;
  public static final int text_color_inverse = 0x7f0d009e;
  public static final int text_color_message_time = 0x7f0d009f;
  public static final int text_color_mood_panel = 0x7f0d00a0;
  public static final int text_color_nickname = 0x7f0d00a1;
  public static final int text_color_pager_strip = 0x7f0d00a2;
  public static final int text_color_section_title = 0x7f0d00a3;
  public static final int text_color_tab_label = 0x7f0d00a4;
  public static final int text_color_time = 0x7f0d00a5;
  public static final int text_color_user_nameplate = 0x7f0d00a6;
  public static final int text_color_username_main = 0x7f0d00a7;
  public static final int text_color_username_main_search = 0x7f0d00a8;
  public static final int text_color_username_sub = 0x7f0d00a9;
  public static final int text_hyperlink = 0x7f0d00d1;
  public static final int transparent = 0x7f0d00aa;
  public static final int transperent_white = 0x7f0d00ab;
  public static final int viewfinder_border = 0x7f0d00ac;
  public static final int viewfinder_laser = 0x7f0d00ad;
  public static final int viewfinder_mask = 0x7f0d00ae;
  /**
   * white, white_a and transperent_white are three distinct ids, 0x7f0d00af, 0x7f0d00b0 and
   * 0x7f0d00ab. Swapping one for another compiles without complaint but resolves to a different
   * resource.
   */
  public static final int white = 0x7f0d00af;
  public static final int white_a = 0x7f0d00b0;
  public static final int yellow_a = 0x7f0d00b1;
  public static final int yellow_b = 0x7f0d00b2;
  public static final int yellow_c = 0x7f0d00b3;
  public static final int yellow_d = 0x7f0d00b4;
  public static final int yellow_e = 0x7f0d00b5;
  public static final int yellow_f = 0x7f0d00b6;
  public static final int yellow_g = 0x7f0d00b7;
  public static final int yellow_h = 0x7f0d00b8;
  public static final int yellow_j = 0x7f0d00b9;
  public static final int yellow_k = 0x7f0d00ba;
  public static final int yellow_l = 0x7f0d00bb;
  public static final int yellow_m = 0x7f0d00bc;
  public static final int yellow_n = 0x7f0d00bd;
  public static final int yellow_o = 0x7f0d00be;
  /**
   * yellow_p closes the lower run at 0x7f0d00bf, one below the 0x7f0d00c0 that opens the upper
   * run. Together the two runs cover 0x7f0d0000 through 0x7f0d00d1 without a gap, 210 values for
   * the class's 210 fields, so no two names here share an id.
   */
  public static final int yellow_p = 0x7f0d00bf;
}
