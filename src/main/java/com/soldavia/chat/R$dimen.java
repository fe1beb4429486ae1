/*
 * Gives each dimension resource a named int id, so layout and drawing code can ask Resources for a
 * size, margin, padding or text size by constant rather than by number. As with the color ids,
 * these are only keys: the actual length comes from Resources at run time, for example through
 * getDimensionPixelSize, which returns a pixel count for the current device. Every field is a
 * public static final int with the 0x7f09 prefix, and the class has no methods and no state.
 */
package com.soldavia.chat;

/**
 * The fields are compile-time constants, so classes that read them keep their own copies of the
 * numbers. Names mix styles, such as LockPatternViewSize, preference_breadcrumb_paddingLeft and
 * size_item_imageview_file_CMC, and a reference must match each name's case exactly.
 */
public final class R$dimen {
  /**
   * LockPatternButtonsSeparatorSize and LockPatternViewSize sort first only because uppercase
   * letters precede lowercase. Their values, 0x7f090011 and 0x7f090012, are the top of a low run,
   * 0x7f090000 to 0x7f090012, whose members are scattered through the list without regard to their
   * names.
   */
  public static final int LockPatternButtonsSeparatorSize=0x7f090011;

  public static final int LockPatternViewSize=0x7f090012;

  public static final int abc_action_bar_content_inset_material=0x7f09000d;

  public static final int abc_action_bar_default_height_material=0x7f090001;

  public static final int abc_action_bar_default_padding_end_material=0x7f09000e;

  public static final int abc_action_bar_default_padding_start_material=0x7f09000f;

  /**
   * From 0x7f090013 the values rise by one per field in name order, but members of the low run
   * interrupt the sequence. Examples are abc_action_bar_progress_bar_size at 0x7f090002,
   * abc_config_prefDialogWidth at 0x7f090005 and abc_switch_padding at 0x7f090010.
   */
  public static final int abc_action_bar_icon_vertical_padding_material=0x7f090013;

  public static final int abc_action_bar_overflow_padding_end_material=0x7f090014;

  public static final int abc_action_bar_overflow_padding_start_material=0x7f090015;

  public static final int abc_action_bar_progress_bar_size=0x7f090002;

  public static final int abc_action_bar_stacked_max_height=0x7f090016;

  public static final int abc_action_bar_stacked_tab_max_width=0x7f090017;

  public static final int abc_action_bar_subtitle_bottom_margin_material=0x7f090018;

  public static final int abc_action_bar_subtitle_top_margin_material=0x7f090019;

  public static final int abc_action_button_min_height_material=0x7f09001a;

  public static final int abc_action_button_min_width_material=0x7f09001b;

  public static final int abc_action_button_min_width_overflow_material=0x7f09001c;

  /**
   * abc_alert_dialog_button_bar_height holds 0x7f090000, the smallest id in the class, even though
   * it appears well down the list. It is followed numerically by
   * abc_action_bar_default_height_material at 0x7f090001, which appears earlier.
   */
  public static final int abc_alert_dialog_button_bar_height=0x7f090000;

  public static final int abc_button_inset_horizontal_material=0x7f09001d;

  public static final int abc_button_inset_vertical_material=0x7f09001e;

  public static final int abc_button_padding_horizontal_material=0x7f09001f;

  public static final int abc_button_padding_vertical_material=0x7f090020;

  public static final int abc_config_prefDialogWidth=0x7f090005;

  public static final int abc_control_corner_material=0x7f090021;

  public static final int abc_control_inset_material=0x7f090022;

  public static final int abc_control_padding_material=0x7f090023;

  /**
   * The four abc_dialog_fixed_ ids take 0x7f090006 through 0x7f090009, and the two
   * abc_dialog_min_width_ ids take 0x7f09000a and 0x7f09000b. All six belong to the low run, not
   * to the surrounding sequence.
   */
  public static final int abc_dialog_fixed_height_major=0x7f090006;

  public static final int abc_dialog_fixed_height_minor=0x7f090007;

  public static final int abc_dialog_fixed_width_major=0x7f090008;

  public static final int abc_dialog_fixed_width_minor=0x7f090009;

  public static final int abc_dialog_list_padding_vertical_material=0x7f090024;

  public static final int abc_dialog_min_width_major=0x7f09000a;

  public static final int abc_dialog_min_width_minor=0x7f09000b;

  public static final int abc_dialog_padding_material=0x7f090025;

  public static final int abc_dialog_padding_top_material=0x7f090026;

  public static final int abc_disabled_alpha_material_dark=0x7f090027;

  public static final int abc_disabled_alpha_material_light=0x7f090028;

  public static final int abc_dropdownitem_icon_width=0x7f090029;

  public static final int abc_dropdownitem_text_padding_left=0x7f09002a;

  public static final int abc_dropdownitem_text_padding_right=0x7f09002b;

  public static final int abc_edit_text_inset_bottom_material=0x7f09002c;

  public static final int abc_edit_text_inset_horizontal_material=0x7f09002d;

  public static final int abc_edit_text_inset_top_material=0x7f09002e;

  public static final int abc_floating_window_z=0x7f09002f;

  public static final int abc_list_item_padding_horizontal_material=0x7f090030;

  public static final int abc_panel_menu_list_width=0x7f090031;

  public static final int abc_search_view_preferred_width=0x7f090032;

  public static final int abc_search_view_text_min_width=0x7f09000c;

  public static final int abc_seekbar_track_background_height_material=0x7f090033;

  public static final int abc_seekbar_track_progress_height_material=0x7f090034;

  public static final int abc_select_dialog_padding_start_material=0x7f090035;

  public static final int abc_switch_padding=0x7f090010;

  public static final int abc_text_size_body_1_material=0x7f090036;

  public static final int abc_text_size_body_2_material=0x7f090037;

  public static final int abc_text_size_button_material=0x7f090038;

  public static final int abc_text_size_caption_material=0x7f090039;

  public static final int abc_text_size_display_1_material=0x7f09003a;

  public static final int abc_text_size_display_2_material=0x7f09003b;

  public static final int abc_text_size_display_3_material=0x7f09003c;

  public static final int abc_text_size_display_4_material=0x7f09003d;

  public static final int abc_text_size_headline_material=0x7f09003e;

  public static final int abc_text_size_large_material=0x7f09003f;

  public static final int abc_text_size_medium_material=0x7f090040;

  public static final int abc_text_size_menu_material=0x7f090041;

  public static final int abc_text_size_small_material=0x7f090042;

  public static final int abc_text_size_subhead_material=0x7f090043;

  /**
   * The two toolbar text sizes are low-run entries at 0x7f090003 and 0x7f090004, while
   * abc_text_size_title_material between them is 0x7f090044. The toolbar variants are therefore
   * not adjacent numerically to the sizes they sit beside.
   */
  public static final int abc_text_size_subtitle_material_toolbar=0x7f090003;

  public static final int abc_text_size_title_material=0x7f090044;

  public static final int abc_text_size_title_material_toolbar=0x7f090004;

  /**
   * From here to the end the ids are strictly consecutive, 0x7f090045 through 0x7f0900b5, one per
   * field in name order. That is 113 fields with no interruptions.
   */
  public static final int com_facebook_likeboxcountview_border_radius=0x7f090045;

  public static final int com_facebook_likeboxcountview_border_width=0x7f090046;

  public static final int com_facebook_likeboxcountview_caret_height=0x7f090047;

  public static final int com_facebook_likeboxcountview_caret_width=0x7f090048;

  public static final int com_facebook_likeboxcountview_text_padding=0x7f090049;

  public static final int com_facebook_likeboxcountview_text_size=0x7f09004a;

  public static final int com_facebook_likeview_edge_padding=0x7f09004b;

  public static final int com_facebook_likeview_internal_padding=0x7f09004c;

  public static final int com_facebook_likeview_text_size=0x7f09004d;

  public static final int com_facebook_profilepictureview_preset_size_large=0x7f09004e;

  public static final int com_facebook_profilepictureview_preset_size_normal=0x7f09004f;

  public static final int com_facebook_profilepictureview_preset_size_small=0x7f090050;

  public static final int com_facebook_share_button_compound_drawable_padding=0x7f090051;

  public static final int com_facebook_share_button_padding_bottom=0x7f090052;

  public static final int com_facebook_share_button_padding_left=0x7f090053;

  public static final int com_facebook_share_button_padding_right=0x7f090054;

  public static final int com_facebook_share_button_padding_top=0x7f090055;

  public static final int com_facebook_share_button_text_size=0x7f090056;

  public static final int com_facebook_tooltip_horizontal_padding=0x7f090057;

  /**
   * dialog_fixed_height_major at 0x7f090058 is a different id from abc_dialog_fixed_height_major
   * at 0x7f090006. The two names differ only in their prefix, so a caller must choose the one
   * whose resource it means.
   */
  public static final int dialog_fixed_height_major=0x7f090058;

  public static final int dialog_fixed_height_minor=0x7f090059;

  public static final int dialog_fixed_width_major=0x7f09005a;

  public static final int dialog_fixed_width_minor=0x7f09005b;

  public static final int dialog_min_width_major=0x7f09005c;

  public static final int disabled_alpha_material_dark=0x7f09005d;

  public static final int disabled_alpha_material_light=0x7f09005e;

  public static final int divider_horizontal_height_default=0x7f09005f;

  public static final int divider_horizontal_height_scaled=0x7f090060;

  public static final int divider_horizontal_height_small=0x7f090061;

  public static final int fillet_button_generic=0x7f090062;

  public static final int height_button_default=0x7f090063;

  public static final int height_button_settings_profile=0x7f090064;

  public static final int height_button_supchats=0x7f090065;

  public static final int height_min_button_default=0x7f090066;

  public static final int height_spinner_default=0x7f090067;

  public static final int high_popup_window_item=0x7f090068;

  public static final int highlight_alpha_material_colored=0x7f090069;

  public static final int highlight_alpha_material_dark=0x7f09006a;

  public static final int highlight_alpha_material_light=0x7f09006b;

  public static final int margin_activity_default_horizontal=0x7f09006c;

  public static final int margin_activity_default_vertical=0x7f09006d;

  public static final int margin_widget_soldavia_default=0x7f09006e;

  public static final int margin_widget_default_large=0x7f09006f;

  public static final int margin_widget_default_medium=0x7f090070;

  public static final int margin_widget_default_normal=0x7f090071;

  public static final int margin_widget_default_small=0x7f090072;

  public static final int margin_widget_default_tiny=0x7f090073;

  public static final int margin_widget_search_view_edit_text_bottom=0x7f090074;

  public static final int margin_widget_tile_snapshot=0x7f090075;

  public static final int margin_widget_tile_snapshot_bottom=0x7f090076;

  public static final int min_height_edit_text=0x7f090077;

  public static final int notification_large_icon_height=0x7f090078;

  public static final int notification_large_icon_width=0x7f090079;

  public static final int notification_subtext_size=0x7f09007a;

  public static final int padding_action_bar_logo_sides=0x7f09007b;

  public static final int padding_adapter_item_default=0x7f09007c;

  public static final int padding_button_sides=0x7f09007d;

  public static final int padding_dialog_textview=0x7f09007e;

  public static final int padding_edit_text_default=0x7f09007f;

  public static final int padding_edit_text_default_sides=0x7f090080;

  public static final int padding_imageview_social_icons=0x7f090081;

  public static final int padding_item_chat=0x7f090082;

  public static final int padding_profile_screen=0x7f090083;

  public static final int padding_top_panel_fragment_chat=0x7f090084;

  public static final int preference_breadcrumb_paddingLeft=0x7f090085;

  public static final int preference_breadcrumb_paddingRight=0x7f090086;

  public static final int preference_child_padding_side=0x7f090087;

  public static final int preference_fragment_padding_bottom=0x7f090088;

  public static final int preference_fragment_padding_side=0x7f090089;

  public static final int preference_icon_minWidth=0x7f09008a;

  public static final int preference_item_padding_inner=0x7f09008b;

  public static final int preference_item_padding_side=0x7f09008c;

  public static final int preference_screen_bottom_margin=0x7f09008d;

  public static final int preference_screen_header_padding_side=0x7f09008e;

  public static final int preference_screen_header_vertical_padding=0x7f09008f;

  public static final int preference_screen_side_margin=0x7f090090;

  /**
   * Like every id in this class, preference_screen_side_margin_negative is a positive int, because
   * all of them begin with 0x7f. Whatever length it names comes only from resolving the id, never
   * from the int itself.
   */
  public static final int preference_screen_side_margin_negative=0x7f090091;

  public static final int preference_screen_top_margin=0x7f090092;

  public static final int preference_widget_width=0x7f090093;

  public static final int radius_fillet_image_view=0x7f090094;

  public static final int radius_fillet_image_view_sup_friend=0x7f090095;

  public static final int round_add_new_button=0x7f090096;

  public static final int size_avatar_imageview_default=0x7f090097;

  public static final int size_emoticon_imageview_default=0x7f090098;

  public static final int size_global_mood_imageview_icon=0x7f090099;

  public static final int size_global_mood_imageview_item=0x7f09009a;

  public static final int size_icon_default=0x7f09009b;

  public static final int size_imageview_default=0x7f09009c;

  public static final int size_item_imageview_attachment_preview=0x7f09009d;

  public static final int size_item_imageview_default=0x7f09009e;

  public static final int size_item_imageview_file_CMC=0x7f09009f;

  public static final int size_mood_imageview_default=0x7f0900a0;

  public static final int size_notification_imageview_default=0x7f0900a1;

  public static final int size_popup_window_icon=0x7f0900a2;

  public static final int size_profile_imageview_default=0x7f0900a3;

  public static final int size_security_button_default=0x7f0900a4;

  public static final int size_status_marker=0x7f0900a5;

  public static final int size_widget_default=0x7f0900a6;

  public static final int size_widget_notification_default=0x7f0900a7;

  public static final int tab_highlight_size_default=0x7f0900a8;

  public static final int tab_highlight_size_default_new=0x7f0900a9;

  public static final int text_size_action_bar_subtitle=0x7f0900aa;

  public static final int text_size_action_bar_title=0x7f0900ab;

  public static final int text_size_button_default=0x7f0900ac;

  /**
   * text_size_default is 0x7f0900ad, which prints in decimal as 2131296429. Passing the id itself
   * to TextView.setTextSize would request a text of that size, so resolve it first. The
   * one-argument setTextSize reads its value as sp, so a pixel result from getDimension belongs in
   * setTextSize(TypedValue.COMPLEX_UNIT_PX, size).
   */
  public static final int text_size_default=0x7f0900ad;

  public static final int text_size_default_large=0x7f0900ae;

  public static final int text_size_default_medium=0x7f0900af;

  public static final int text_size_default_normal=0x7f0900b0;

  public static final int text_size_default_small=0x7f0900b1;

  public static final int text_size_default_tiny=0x7f0900b2;

  public static final int text_size_tab_label=0x7f0900b3;

  public static final int width_button_default=0x7f0900b4;

  /**
   * width_min_button_default is the last and highest id, 0x7f0900b5. Together with the low run
   * starting at 0x7f090000, the class covers 182 consecutive ids for its 182 fields, so no two
   * names share a value.
   */
  public static final int width_min_button_default=0x7f0900b5;
}
