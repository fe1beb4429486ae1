/*
 * Maps 631 names to 631 int constants, one per string entry, so other code can name a string by
 * field instead of by raw number. There are no methods, no shared mutable state and no required
 * call order: callers just read R$string.someName. The values go up by one per field in
 * declaration order, from 2131099648 on the first field to 2131100278 on the last. As a result, no
 * two fields share a value.
 */
package com.soldavia.chat;

/**
 * The class is final and declares no constructor. Java still supplies a default one, but with no
 * instance members every use goes through the static fields, and final stops anyone adding members
 * through a subclass.
 */
public final class R$string {
    /**
     * Each field is a static final int set from a literal, so it is a compile-time constant. Javac
     * copies the number into every class that reads it. If a value here changes but a reader is
     * not recompiled, that reader keeps the old number. Worked example: a field's value is
     * 2131099648 plus its distance from this first field, so this one, at distance 0, is
     * 2131099648.
     */
    public static final int abc_action_bar_home_description = 2131099648;
    public static final int abc_action_bar_home_description_format = 2131099649;
    public static final int abc_action_bar_home_subtitle_description_format = 2131099650;
    public static final int abc_action_bar_up_description = 2131099651;
    public static final int abc_action_menu_overflow_description = 2131099652;
    public static final int abc_action_mode_done = 2131099653;
    public static final int abc_activity_chooser_view_see_all = 2131099654;
    public static final int abc_activitychooserview_choose_application = 2131099655;
    /**
     * abc_capital_off and abc_capital_on sit next to each other, so their values differ by exactly
     * one: 2131099656 and 2131099657.
     */
    public static final int abc_capital_off = 2131099656;
    public static final int abc_capital_on = 2131099657;
    public static final int abc_search_hint = 2131099658;
    public static final int abc_searchview_description_clear = 2131099659;
    public static final int abc_searchview_description_query = 2131099660;
    public static final int abc_searchview_description_search = 2131099661;
    public static final int abc_searchview_description_submit = 2131099662;
    public static final int abc_searchview_description_voice = 2131099663;
    public static final int abc_shareactionprovider_share_with = 2131099664;
    public static final int abc_shareactionprovider_share_with_application = 2131099665;
    public static final int abc_toolbar_collapse_description = 2131099666;
    /**
     * This run of com_facebook_ names picks up straight after abc_toolbar_collapse_description
     * (2131099666) with 2131099667, leaving no gap between the groups.
     */
    public static final int com_facebook_image_download_unknown_error = 2131099667;
    public static final int com_facebook_internet_permission_error_message = 2131099668;
    public static final int com_facebook_internet_permission_error_title = 2131099669;
    /**
     * The liked and not_liked entries are separate constants, 2131099670 and 2131099671. Code that
     * picks between them chooses one of two distinct numbers; it does not pass a flag.
     */
    public static final int com_facebook_like_button_liked = 2131099670;
    public static final int com_facebook_like_button_not_liked = 2131099671;
    public static final int com_facebook_loading = 2131099672;
    public static final int com_facebook_loginview_cancel_action = 2131099673;
    /**
     * log_in_button and log_in_button_long are distinct constants one apart (2131099674 and
     * 2131099675). Picking the short or long entry means picking the field, since nothing here
     * ties them together.
     */
    public static final int com_facebook_loginview_log_in_button = 2131099674;
    public static final int com_facebook_loginview_log_in_button_long = 2131099675;
    public static final int com_facebook_loginview_log_out_action = 2131099676;
    public static final int com_facebook_loginview_log_out_button = 2131099677;
    public static final int com_facebook_loginview_logged_in_as = 2131099678;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131099679;
    public static final int com_facebook_send_button_text = 2131099680;
    public static final int com_facebook_share_button_text = 2131099681;
    public static final int com_facebook_tooltip_default = 2131099682;
    /**
     * The common_ names run from here to common_signin_button_text_long at 2131099714, which is 66
     * fields after the first constant (2131099648 + 66).
     */
    public static final int common_android_wear_notification_needs_update_text = 2131099683;
    public static final int common_android_wear_update_text = 2131099684;
    public static final int common_android_wear_update_title = 2131099685;
    public static final int common_google_play_services_api_unavailable_text = 2131099686;
    public static final int common_google_play_services_enable_button = 2131099687;
    public static final int common_google_play_services_enable_text = 2131099688;
    public static final int common_google_play_services_enable_title = 2131099689;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131099690;
    public static final int common_google_play_services_install_button = 2131099691;
    /**
     * The phone and tablet install texts are two separate constants (2131099692 and 2131099693).
     * Whatever chooses between them does so outside this class.
     */
    public static final int common_google_play_services_install_text_phone = 2131099692;
    public static final int common_google_play_services_install_text_tablet = 2131099693;
    public static final int common_google_play_services_install_title = 2131099694;
    public static final int common_google_play_services_invalid_account_text = 2131099695;
    public static final int common_google_play_services_invalid_account_title = 2131099696;
    public static final int common_google_play_services_needs_enabling_title = 2131099697;
    public static final int common_google_play_services_network_error_text = 2131099698;
    public static final int common_google_play_services_network_error_title = 2131099699;
    public static final int common_google_play_services_notification_needs_update_title = 2131099700;
    public static final int common_google_play_services_notification_ticker = 2131099701;
    public static final int common_google_play_services_sign_in_failed_text = 2131099702;
    public static final int common_google_play_services_sign_in_failed_title = 2131099703;
    public static final int common_google_play_services_unknown_issue = 2131099704;
    public static final int common_google_play_services_unsupported_text = 2131099705;
    public static final int common_google_play_services_unsupported_title = 2131099706;
    public static final int common_google_play_services_update_button = 2131099707;
    public static final int common_google_play_services_update_text = 2131099708;
    public static final int common_google_play_services_update_title = 2131099709;
    public static final int common_google_play_services_updating_text = 2131099710;
    public static final int common_google_play_services_updating_title = 2131099711;
    public static final int common_open_on_phone = 2131099712;
    public static final int common_signin_button_text = 2131099713;
    public static final int common_signin_button_text_long = 2131099714;
    /**
     * messenger_send_button_text (2131099715) and status_bar_notification_info_overflow
     * (2131099716) follow the common_ names with no break in the numbering.
     */
    public static final int messenger_send_button_text = 2131099715;
    public static final int status_bar_notification_info_overflow = 2131099716;
    /**
     * The cmd_, label_ and msg_ names start here. cmd_confirm is 69 fields after the first
     * constant, so its value is 2131099648 + 69 = 2131099717.
     */
    public static final int cmd_confirm = 2131099717;
    public static final int cmd_continue = 2131099718;
    public static final int cmd_forgot_pattern = 2131099719;
    public static final int cmd_retry = 2131099720;
    public static final int label_loading = 2131099721;
    /**
     * Four label_lockscreen_access_pattern_ constants run from 2131099722 to 2131099725. Each is
     * its own number, so code must pick the field that matches the event; there is no base value
     * to add an offset to.
     */
    public static final int label_lockscreen_access_pattern_cell_added = 2131099722;
    public static final int label_lockscreen_access_pattern_cleared = 2131099723;
    public static final int label_lockscreen_access_pattern_detected = 2131099724;
    public static final int label_lockscreen_access_pattern_start = 2131099725;
    /**
     * The msg_ constants from here to msg_your_new_unlock_pattern take the eight values 2131099726
     * to 2131099733.
     */
    public static final int msg_connect_4dots = 2131099726;
    public static final int msg_draw_an_unlock_pattern = 2131099727;
    public static final int msg_draw_pattern_to_unlock = 2131099728;
    public static final int msg_pattern_recorded = 2131099729;
    public static final int msg_redraw_pattern_to_confirm = 2131099730;
    public static final int msg_release_finger_when_done = 2131099731;
    public static final int msg_try_again = 2131099732;
    public static final int msg_your_new_unlock_pattern = 2131099733;
    /**
     * A new set of names starts here at 2131099734 and runs to the last field. Find entries by
     * name, not by position or neighbouring values.
     */
    public static final int account_type = 2131099734;
    public static final int add_new_supfriend = 2131099735;
    /**
     * The attachment_display_type_ constants come in audio, photo and video sets with plain, _cmc
     * and _now forms, plus one location_now. They take the ten values 2131099736 to 2131099745,
     * one per field.
     */
    public static final int attachment_display_type_audio = 2131099736;
    public static final int attachment_display_type_audio_cmc = 2131099737;
    public static final int attachment_display_type_audio_now = 2131099738;
    public static final int attachment_display_type_location_now = 2131099739;
    public static final int attachment_display_type_photo = 2131099740;
    public static final int attachment_display_type_photo_cmc = 2131099741;
    public static final int attachment_display_type_photo_now = 2131099742;
    public static final int attachment_display_type_video = 2131099743;
    public static final int attachment_display_type_video_cmc = 2131099744;
    public static final int attachment_display_type_video_now = 2131099745;
    public static final int auth_google_play_services_client_facebook_display_name = 2131099746;
    public static final int auth_google_play_services_client_google_display_name = 2131099747;
    public static final int back_button_label = 2131099748;
    public static final int birth_dont_remind = 2131099749;
    /**
     * build_info_format, like the other _format names, is only an int here. Whatever text and
     * placeholders the entry holds are not visible in this class.
     */
    public static final int build_info_format = 2131099750;
    public static final int chat_room_status_last_activity = 2131099751;
    public static final int chat_room_status_unknown = 2131099752;
    public static final int contact_last_seen = 2131099753;
    public static final int contact_state_request = 2131099754;
    public static final int contact_state_respond = 2131099755;
    public static final int contact_status_offline = 2131099756;
    public static final int contact_status_online = 2131099757;
    public static final int content_description_chat_message_avatar = 2131099758;
    public static final int content_description_user_avatar = 2131099759;
    public static final int create_new_supevent = 2131099760;
    public static final int create_new_supgroup = 2131099761;
    public static final int create_new_suplist = 2131099762;
    /**
     * day_month_year (2131099763) and month_day_year (2131099971) are separate constants 208
     * apart. The same holds for day_mounth_only (2131099764) and mounth_day_only (2131099981).
     * Code that switches date order must pick the matching field itself.
     */
    public static final int day_month_year = 2131099763;
    public static final int day_mounth_only = 2131099764;
    public static final int dialod_chat_message_find_message = 2131099765;
    public static final int dialog_choose_application_title = 2131099766;
    public static final int dialog_choose_file_title = 2131099767;
    /**
     * The dialog_choose_option_ entries are distinct ints. They are compile-time constants with no
     * duplicates, so they can serve as switch case labels without a duplicate-label compile error.
     */
    public static final int dialog_choose_option_del_sup_room_item = 2131099768;
    public static final int dialog_choose_option_hide_room_item = 2131099769;
    public static final int dialog_choose_option_leave_room_item = 2131099770;
    public static final int dialog_choose_option_leave_sup_room_item = 2131099771;
    public static final int dialog_choose_option_title = 2131099772;
    public static final int dialog_chooser_tile = 2131099773;
    public static final int dialog_contact_add = 2131099774;
    public static final int dialog_contact_invite = 2131099775;
    public static final int dialog_contact_remove = 2131099776;
    public static final int dialog_create_new_sup_event = 2131099777;
    public static final int dialog_create_new_sup_group = 2131099778;
    public static final int dialog_delete_user_message = 2131099779;
    public static final int dialog_invite_accept = 2131099780;
    public static final int dialog_invite_decline = 2131099781;
    public static final int dialog_invite_friends_title = 2131099782;
    public static final int dialog_invite_incoming_message = 2131099783;
    public static final int dialog_invite_option_email = 2131099784;
    public static final int dialog_invite_option_sms = 2131099785;
    public static final int dialog_invite_outgoing_message = 2131099786;
    public static final int dialog_moods_i_am_label = 2131099787;
    public static final int dialog_progress_default = 2131099788;
    public static final int dialog_register_as_sup_event = 2131099789;
    public static final int dialog_register_as_sup_group = 2131099790;
    public static final int dialog_request_dismiss = 2131099791;
    public static final int dialog_save_profile = 2131099792;
    public static final int dialog_select_mood_text = 2131099793;
    public static final int dialog_title_emoticons = 2131099794;
    public static final int dialog_title_input_email_for_reset = 2131099795;
    public static final int dialog_title_input_pass_for_reset = 2131099796;
    public static final int dialog_title_moods = 2131099797;
    public static final int dialog_title_remind_fill_profile = 2131099798;
    /**
     * Each error_ field is a plain int, like every field here. The compiler cannot stop an error_
     * constant being passed where a toast_ or hint_ one was meant, because all of them have the
     * same type.
     */
    public static final int error_attachment_download_failed = 2131099799;
    public static final int error_attachment_file_not_local = 2131099800;
    public static final int error_attachment_file_too_large = 2131099801;
    public static final int error_cannot_download_image = 2131099802;
    public static final int error_cannot_upload_image = 2131099803;
    public static final int error_empty_input_data = 2131099804;
    public static final int error_empty_room_name = 2131099805;
    public static final int error_load_moods = 2131099806;
    public static final int error_login_failure = 2131099807;
    public static final int error_mood_load_error = 2131099808;
    public static final int error_name_assignment = 2131099809;
    public static final int error_no_applications_available = 2131099810;
    public static final int error_no_connection = 2131099811;
    public static final int error_no_file_manager_available = 2131099812;
    public static final int error_no_network = 2131099813;
    public static final int error_no_user_found = 2131099814;
    public static final int error_nothing_selected = 2131099815;
    public static final int error_select_users = 2131099816;
    /**
     * error_unknown (2131099817) and toast_error_unknown (2131100246) are unrelated numbers even
     * though their names are alike. Swapping one for the other compiles but refers to a different
     * entry.
     */
    public static final int error_unknown = 2131099817;
    public static final int error_unknown_format = 2131099818;
    public static final int error_user_already_exists = 2131099819;
    public static final int error_user_does_not_exists = 2131099820;
    public static final int error_when_load_contacts = 2131099821;
    public static final int error_wrong_verification_code = 2131099822;
    /**
     * facebook_app_id holds only the int 2131099823 that names a string entry, not the id text.
     * Code that needs the text must look it up with this number.
     */
    public static final int facebook_app_id = 2131099823;
    public static final int facebook_link = 2131099824;
    public static final int googleplus_link = 2131099825;
    public static final int header_invites = 2131099826;
    public static final int header_requests = 2131099827;
    /**
     * hint_soldavia_profile comes before hint_city even though its name sorts later, so name order
     * in this block is not strictly alphabetical. Scanning for a neighbour by spelling can miss
     * it.
     */
    public static final int hint_soldavia_profile = 2131099828;
    public static final int hint_city = 2131099829;
    public static final int hint_code = 2131099830;
    public static final int hint_current_password = 2131099831;
    public static final int hint_email = 2131099832;
    public static final int hint_first_name = 2131099833;
    public static final int hint_interests = 2131099834;
    public static final int hint_last_name = 2131099835;
    public static final int hint_new_password = 2131099836;
    public static final int hint_password = 2131099837;
    public static final int hint_password_retype = 2131099838;
    public static final int hint_phone_field = 2131099839;
    public static final int hint_phone_search = 2131099840;
    public static final int hint_preference_email = 2131099841;
    public static final int hint_preference_name = 2131099842;
    public static final int hint_preference_task_in_progress = 2131099843;
    public static final int hint_repeat_password = 2131099844;
    public static final int hint_search = 2131099845;
    public static final int hint_search_username = 2131099846;
    public static final int hint_supfriend_name = 2131099847;
    public static final int hint_type_message = 2131099848;
    public static final int hint_username = 2131099849;
    public static final int hint_username_sign_up = 2131099850;
    public static final int hint_zip_code = 2131099851;
    public static final int invite_subject = 2131099852;
    public static final int invite_text = 2131099853;
    /**
     * Each key_ field holds the int that names an entry, not the key text. Comparing a stored
     * preference key against key_about (2131099854) as a number would compare against this id, so
     * the text has to be fetched first.
     */
    public static final int key_about = 2131099854;
    public static final int key_auto_save_pattern = 2131099855;
    public static final int key_change_password = 2131099856;
    public static final int key_delete_account = 2131099857;
    public static final int key_display_captcha_wired_dots = 2131099858;
    public static final int key_display_max_retries = 2131099859;
    public static final int key_email = 2131099860;
    /**
     * key_encrypter_class, like every key_ field, is only the number 2131099861 here. The class
     * name itself lives in the entry this number refers to.
     */
    public static final int key_encrypter_class = 2131099861;
    public static final int key_graphic_password = 2131099862;
    public static final int key_has_forgot_pattern_button = 2131099863;
    public static final int key_invite_friends = 2131099864;
    public static final int key_is_first_contact_backup = 2131099865;
    public static final int key_min_wired_dots = 2131099866;
    public static final int key_name = 2131099867;
    public static final int key_qr_code = 2131099868;
    public static final int key_ringtone = 2131099869;
    public static final int key_run_on_start = 2131099870;
    public static final int key_show_online_status = 2131099871;
    public static final int key_silence = 2131099872;
    public static final int key_status_bar_notifications = 2131099873;
    public static final int key_stealth_mode = 2131099874;
    public static final int key_sync_contacts = 2131099875;
    public static final int key_system_pattern = 2131099876;
    public static final int key_vibration = 2131099877;
    /**
     * The label_ constants from here are all distinct values in the one increasing run. For
     * example, label_coming_soon is 2131099880, two more than label_address_book_empty at
     * 2131099878.
     */
    public static final int label_address_book_empty = 2131099878;
    public static final int label_address_book_supstor_empty = 2131099879;
    public static final int label_coming_soon = 2131099880;
    public static final int label_deleting_after = 2131099881;
    public static final int label_dialog_security_item_lockpattern = 2131099882;
    public static final int label_dialog_security_item_normal = 2131099883;
    public static final int label_dialog_security_item_qr = 2131099884;
    public static final int label_dialog_security_melting = 2131099885;
    public static final int label_first_name = 2131099886;
    public static final int label_forgot_password = 2131099887;
    public static final int label_gp_security = 2131099888;
    public static final int label_how_is_your_mood = 2131099889;
    public static final int label_invite_acknowledge = 2131099890;
    public static final int label_invite_explanation = 2131099891;
    public static final int label_last_name = 2131099892;
    public static final int label_list_section_conversations_today = 2131099893;
    public static final int label_list_section_conversations_yesterday = 2131099894;
    public static final int label_list_section_statistics_my_data = 2131099895;
    public static final int label_list_section_statistics_their_data = 2131099896;
    public static final int label_list_section_unknown = 2131099897;
    public static final int label_panel_accept_all_requests = 2131099898;
    public static final int label_panel_blocked_users = 2131099899;
    public static final int label_panel_chat_add = 2131099900;
    public static final int label_panel_chat_clear_history = 2131099901;
    public static final int label_panel_chat_create_new_sup_event = 2131099902;
    public static final int label_panel_chat_create_new_sup_group = 2131099903;
    public static final int label_panel_chat_profile = 2131099904;
    public static final int label_panel_chat_profile_find_message = 2131099905;
    public static final int label_panel_chat_profile_sup = 2131099906;
    public static final int label_panel_chat_profile_sup_chat = 2131099907;
    public static final int label_panel_chat_register_as_sup_event = 2131099908;
    public static final int label_panel_chat_register_as_sup_group = 2131099909;
    public static final int label_panel_chat_security = 2131099910;
    public static final int label_panel_chat_sup_chat_members = 2131099911;
    public static final int label_panel_dismiss_all_invites = 2131099912;
    public static final int label_panel_find_friends = 2131099913;
    public static final int label_panel_item_find_supfriend = 2131099914;
    public static final int label_panel_reject_all_requests = 2131099915;
    public static final int label_panel_sorting_direction_asc = 2131099916;
    public static final int label_panel_sorting_direction_desc = 2131099917;
    public static final int label_panel_sorting_direction_first_name_asc = 2131099918;
    public static final int label_panel_sorting_direction_first_name_desc = 2131099919;
    /**
     * label_panel_sorting_direction_format sits among the asc/desc sorting entries, but as a
     * constant it is just 2131099920, one more than first_name_desc (2131099919) and one less than
     * last_name_asc (2131099921).
     */
    public static final int label_panel_sorting_direction_format = 2131099920;
    public static final int label_panel_sorting_direction_last_name_asc = 2131099921;
    public static final int label_panel_sorting_direction_last_name_desc = 2131099922;
    public static final int label_panel_sorting_direction_profile_name_asc = 2131099923;
    public static final int label_panel_sorting_direction_profile_name_desc = 2131099924;
    public static final int label_profile = 2131099925;
    public static final int label_qr_security = 2131099926;
    public static final int label_register_acknowledge = 2131099927;
    public static final int label_register_profile_picture = 2131099928;
    public static final int label_settings_profile_associations_share = 2131099929;
    public static final int label_settings_profile_contact = 2131099930;
    public static final int label_settings_profile_information = 2131099931;
    public static final int label_settings_profile_interests = 2131099932;
    public static final int label_settings_profile_invites_welcome = 2131099933;
    public static final int label_settings_profile_location = 2131099934;
    public static final int label_settings_profile_notifications = 2131099935;
    public static final int label_settings_profile_privacy = 2131099936;
    public static final int label_settings_profile_social_share = 2131099937;
    public static final int label_settings_profile_supfriend = 2131099938;
    public static final int label_snapshot_chat = 2131099939;
    public static final int label_snapshot_cmc = 2131099940;
    public static final int label_snapshot_friend_invites = 2131099941;
    public static final int label_snapshot_friends = 2131099942;
    public static final int label_snapshot_group_chat = 2131099943;
    public static final int label_snapshot_requests = 2131099944;
    public static final int label_snapshot_settings = 2131099945;
    public static final int label_snapshot_sup_store = 2131099946;
    public static final int label_snapshot_supf_chat = 2131099947;
    public static final int label_snapshot_supfriends = 2131099948;
    public static final int label_statistics_format = 2131099949;
    public static final int label_statistics_friends_online = 2131099950;
    public static final int label_statistics_friends_pending_invites = 2131099951;
    public static final int label_statistics_friends_pending_requests = 2131099952;
    public static final int label_statistics_my_friends = 2131099953;
    public static final int label_statistics_my_support_friends = 2131099954;
    public static final int label_statistics_my_total = 2131099955;
    public static final int label_statistics_my_total_messages = 2131099956;
    public static final int label_supfriends_empty = 2131099957;
    public static final int label_uer_info = 2131099958;
    public static final int label_verification_acknowledge = 2131099959;
    public static final int label_verification_explanation = 2131099960;
    public static final int linkedin_link = 2131099961;
    public static final int list_header_supstore_new_broadcast = 2131099962;
    public static final int list_header_supstore_new_demo = 2131099963;
    public static final int list_header_supstore_new_events = 2131099964;
    public static final int list_header_supstore_new_groups = 2131099965;
    public static final int list_header_supstore_new_limited = 2131099966;
    public static final int list_header_supstore_new_open = 2131099967;
    /**
     * maps_api_key is the int 2131099968 that names an entry, not a key value. The actual text is
     * only reachable by looking up this number.
     */
    public static final int maps_api_key = 2131099968;
    public static final int menu_item_invite_user = 2131099969;
    public static final int menu_item_rename_chat_room = 2131099970;
    public static final int month_day_year = 2131099971;
    public static final int mood_amazing = 2131099972;
    public static final int mood_default_text = 2131099973;
    public static final int mood_group_attending = 2131099974;
    public static final int mood_group_feeling = 2131099975;
    public static final int mood_group_member_of = 2131099976;
    public static final int mood_group_new_to_soldavia = 2131099977;
    public static final int mood_group_working_at = 2131099978;
    public static final int mood_happy = 2131099979;
    public static final int mood_lucky = 2131099980;
    public static final int mounth_day_only = 2131099981;
    public static final int next_button_label = 2131099982;
    public static final int notification_attachment_downloading_title = 2131099983;
    public static final int notification_attachment_transfer_content = 2131099984;
    /**
     * notification_attachment_transfer_total_progress_format is 2131099985. It is one of several
     * _format names whose contents are not shown here.
     */
    public static final int notification_attachment_transfer_total_progress_format = 2131099985;
    public static final int notification_attachment_upload_title = 2131099986;
    public static final int notification_messages_incoming_content = 2131099987;
    public static final int notification_messages_incoming_title = 2131099988;
    /**
     * notification_messages_incoming_title and its _uncountable form are adjacent constants
     * (2131099988 and 2131099989). The caller decides which one to use.
     */
    public static final int notification_messages_incoming_title_uncountable = 2131099989;
    public static final int preference_default_ringtone = 2131099990;
    public static final int preference_invite_friends = 2131099991;
    public static final int preference_name_forename = 2131099992;
    public static final int preference_name_surname = 2131099993;
    public static final int preference_password_confirm = 2131099994;
    public static final int preference_password_new = 2131099995;
    public static final int preference_password_old = 2131099996;
    public static final int preference_ringtone_default = 2131099997;
    public static final int preference_title_about = 2131099998;
    public static final int preference_title_category_account = 2131099999;
    /**
     * Values keep rising by one across this point: preference_title_category_account is 2131099999
     * and preference_title_category_notifications is 2131100000. That is 352 fields after the
     * first constant, since 2131099648 + 352 = 2131100000.
     */
    public static final int preference_title_category_notifications = 2131100000;
    public static final int preference_title_category_security = 2131100001;
    public static final int preference_title_change_password = 2131100002;
    public static final int preference_title_delete_account = 2131100003;
    public static final int preference_title_email = 2131100004;
    public static final int preference_title_graphic_password = 2131100005;
    public static final int preference_title_invite_friends = 2131100006;
    public static final int preference_title_name = 2131100007;
    public static final int preference_title_qr_code = 2131100008;
    public static final int preference_title_ringtone = 2131100009;
    public static final int preference_title_show_online_status = 2131100010;
    public static final int preference_title_silence = 2131100011;
    public static final int preference_title_status_bar_notifications = 2131100012;
    public static final int preference_title_sync_contacts = 2131100013;
    public static final int preference_title_vibration = 2131100014;
    public static final int search_supfriend_hint = 2131100015;
    public static final int security_level_graphical_password = 2131100016;
    public static final int security_level_qr = 2131100017;
    /**
     * The share_policy_ constants take ten values, 2131100018 to 2131100027. They are separate
     * ints with no shared base, so code that maps a policy to its entry needs an explicit case for
     * each.
     */
    public static final int share_policy_accepted_only = 2131100018;
    public static final int share_policy_cmc_groups = 2131100019;
    public static final int share_policy_everyone = 2131100020;
    public static final int share_policy_everyone_in_soldavia_phone_book = 2131100021;
    public static final int share_policy_nobody = 2131100022;
    public static final int share_policy_not_with_anyone = 2131100023;
    public static final int share_policy_only_my_accepted_friends = 2131100024;
    public static final int share_policy_only_when_selected_in_mood_status = 2131100025;
    public static final int share_policy_yes_no_friends_only = 2131100026;
    public static final int share_policy_yes_publicly_for_soldavia = 2131100027;
    public static final int skip_button_label = 2131100028;
    public static final int sup_header_invites = 2131100029;
    public static final int sup_header_requests = 2131100030;
    public static final int tab_contacts = 2131100031;
    public static final int tab_conversations = 2131100032;
    public static final int tab_emoticons = 2131100033;
    public static final int tab_engagicons = 2131100034;
    public static final int tab_mall = 2131100035;
    public static final int tab_moods = 2131100036;
    public static final int tab_profile = 2131100037;
    public static final int tab_stickers = 2131100038;
    public static final int tap_to_select = 2131100039;
    /**
     * The text_button_ constants run from 2131100040 to text_button_yes at 2131100124, 85
     * consecutive values. They include several near-pairs such as text_button_ok and
     * text_button_ok_caps, which are distinct entries.
     */
    public static final int text_button_accept = 2131100040;
    public static final int text_button_accept_request = 2131100041;
    public static final int text_button_add_friend = 2131100042;
    public static final int text_button_back = 2131100043;
    public static final int text_button_block = 2131100044;
    public static final int text_button_block_user = 2131100045;
    public static final int text_button_cancel = 2131100046;
    public static final int text_button_change = 2131100047;
    public static final int text_button_del = 2131100048;
    public static final int text_button_done = 2131100049;
    public static final int text_button_hint_choose_facebook_share_policy = 2131100050;
    public static final int text_button_hint_choose_googleplus_share_policy = 2131100051;
    public static final int text_button_hint_choose_linkedin_share_policy = 2131100052;
    public static final int text_button_hint_choose_twitter_share_policy = 2131100053;
    public static final int text_button_ignore = 2131100054;
    public static final int text_button_invite = 2131100055;
    public static final int text_button_invite_by_email = 2131100056;
    public static final int text_button_invite_by_sms = 2131100057;
    public static final int text_button_invite_to_suproom = 2131100058;
    public static final int text_button_join_suproom = 2131100059;
    public static final int text_button_later = 2131100060;
    public static final int text_button_login = 2131100061;
    public static final int text_button_login_method = 2131100062;
    public static final int text_button_logout = 2131100063;
    public static final int text_button_message = 2131100064;
    public static final int text_button_no = 2131100065;
    public static final int text_button_ok = 2131100066;
    public static final int text_button_ok_caps = 2131100067;
    public static final int text_button_profile_attendance = 2131100068;
    public static final int text_button_profile_attendance_share = 2131100069;
    public static final int text_button_profile_birthday = 2131100070;
    public static final int text_button_profile_birthday_format = 2131100071;
    public static final int text_button_profile_birthday_reminder = 2131100072;
    public static final int text_button_profile_city = 2131100073;
    public static final int text_button_profile_country = 2131100074;
    public static final int text_button_profile_default_mood_status = 2131100075;
    public static final int text_button_profile_email = 2131100076;
    public static final int text_button_profile_email_share = 2131100077;
    public static final int text_button_profile_employer = 2131100078;
    public static final int text_button_profile_employer_share = 2131100079;
    /**
     * Each social profile field comes as a plain constant followed by a _share constant one
     * higher. For example, text_button_profile_facebook is 2131100080 and
     * text_button_profile_facebook_share is 2131100081.
     */
    public static final int text_button_profile_facebook = 2131100080;
    public static final int text_button_profile_facebook_share = 2131100081;
    public static final int text_button_profile_first_name = 2131100082;
    public static final int text_button_profile_google_plus = 2131100083;
    public static final int text_button_profile_google_plus_share = 2131100084;
    public static final int text_button_profile_interest_tags_share = 2131100085;
    public static final int text_button_profile_job = 2131100086;
    public static final int text_button_profile_job_share = 2131100087;
    public static final int text_button_profile_last_name = 2131100088;
    public static final int text_button_profile_linkedin = 2131100089;
    public static final int text_button_profile_linkedin_share = 2131100090;
    public static final int text_button_profile_location_info = 2131100091;
    public static final int text_button_profile_membership = 2131100092;
    public static final int text_button_profile_membership_share = 2131100093;
    public static final int text_button_profile_new_friends_acceptance_policy = 2131100094;
    public static final int text_button_profile_nick_name = 2131100095;
    public static final int text_button_profile_pass = 2131100096;
    public static final int text_button_profile_phone = 2131100097;
    public static final int text_button_profile_remove = 2131100098;
    public static final int text_button_profile_state = 2131100099;
    public static final int text_button_profile_thisthat = 2131100100;
    public static final int text_button_profile_twitter = 2131100101;
    public static final int text_button_profile_twitter_share = 2131100102;
    public static final int text_button_profile_zip = 2131100103;
    public static final int text_button_register = 2131100104;
    public static final int text_button_remove = 2131100105;
    public static final int text_button_remove_invite = 2131100106;
    public static final int text_button_remove_request = 2131100107;
    public static final int text_button_reset = 2131100108;
    public static final int text_button_save = 2131100109;
    public static final int text_button_search = 2131100110;
    public static final int text_button_settings_autodownload_attachments = 2131100111;
    public static final int text_button_settings_birthdays_remind = 2131100112;
    public static final int text_button_settings_online_status = 2131100113;
    public static final int text_button_settings_push = 2131100114;
    public static final int text_button_settings_ringtone = 2131100115;
    public static final int text_button_settings_show_email = 2131100116;
    public static final int text_button_settings_silence = 2131100117;
    public static final int text_button_settings_startup = 2131100118;
    public static final int text_button_settings_vibration = 2131100119;
    public static final int text_button_subscribe = 2131100120;
    public static final int text_button_subscribe_suproom = 2131100121;
    public static final int text_button_verify = 2131100122;
    public static final int text_button_view = 2131100123;
    public static final int text_button_yes = 2131100124;
    public static final int text_clarification_profile_associations_share = 2131100125;
    public static final int text_clarification_profile_attendance = 2131100126;
    public static final int text_clarification_profile_employer = 2131100127;
    public static final int text_clarification_profile_info_social_links = 2131100128;
    public static final int text_clarification_profile_job = 2131100129;
    public static final int text_clarification_profile_membership = 2131100130;
    public static final int text_clarification_profile_social_link_share = 2131100131;
    public static final int text_clarification_sutstore_description = 2131100132;
    public static final int text_dialog_title_profile_attendance_share = 2131100133;
    public static final int text_dialog_title_profile_employer_share = 2131100134;
    public static final int text_dialog_title_profile_membership_share = 2131100135;
    public static final int text_dialog_title_profile_new_friends_acceptance_policy = 2131100136;
    public static final int text_dialog_title_set_change_tag = 2131100137;
    public static final int text_dialog_title_set_tag = 2131100138;
    public static final int text_get_listed = 2131100139;
    public static final int text_hint_new_supfriend_bragging_rights = 2131100140;
    public static final int text_hint_new_supfriend_city = 2131100141;
    public static final int text_hint_new_supfriend_description = 2131100142;
    public static final int text_hint_new_supfriend_main_phone_number = 2131100143;
    public static final int text_hint_new_supfriend_phone_number = 2131100144;
    public static final int text_hint_new_supfriend_state = 2131100145;
    public static final int text_hint_new_supfriend_street_1 = 2131100146;
    public static final int text_hint_new_supfriend_street_2 = 2131100147;
    public static final int text_hint_new_supfriend_web_site = 2131100148;
    public static final int text_hint_new_supfriend_zip_code = 2131100149;
    public static final int text_label_are_you_sure = 2131100150;
    public static final int text_label_find_your_friends = 2131100151;
    public static final int text_label_find_your_friends_rez_click = 2131100152;
    public static final int text_label_invite_your_friends_by_email = 2131100153;
    public static final int text_label_make_new_friends = 2131100154;
    /**
     * text_label_resend_timeout_format is 2131100155. Its name marks it as a format entry, but
     * only its id is held here.
     */
    public static final int text_label_resend_timeout_format = 2131100155;
    public static final int text_label_share_profile_facebook = 2131100156;
    public static final int text_label_share_profile_linkedin = 2131100157;
    public static final int text_label_share_profile_twitter = 2131100158;
    public static final int text_label_supfriend_autorization_required = 2131100159;
    public static final int text_label_supfriend_category = 2131100160;
    public static final int text_label_supfriend_how_to_autorize = 2131100161;
    public static final int text_label_supfriend_main_activities = 2131100162;
    public static final int text_label_supfriend_name = 2131100163;
    public static final int text_label_supfriend_permitted_commands = 2131100164;
    public static final int text_label_supfriend_price = 2131100165;
    public static final int text_label_supfriend_provided_by = 2131100166;
    public static final int text_label_supfriend_site = 2131100167;
    public static final int text_label_supfriend_size = 2131100168;
    public static final int text_label_supfriend_subcategoty = 2131100169;
    public static final int text_message_attachment = 2131100170;
    public static final int text_message_attachment_action_download = 2131100171;
    public static final int text_message_attachment_action_open = 2131100172;
    public static final int text_message_attachment_incoming = 2131100173;
    public static final int text_message_attachment_preview = 2131100174;
    public static final int text_message_attachment_sent = 2131100175;
    public static final int text_message_sticker = 2131100176;
    public static final int text_profile_birthday_for_friend = 2131100177;
    public static final int text_search_friendds_info = 2131100178;
    public static final int text_title_dialog_profile_birthday_reminder = 2131100179;
    public static final int text_yellow_pages = 2131100180;
    /**
     * The time_string_ constants (ago, just_now, min, moments, yesterday) take the five values
     * 2131100181 to 2131100185. Any rule for choosing among them sits outside this class.
     */
    public static final int time_string_ago = 2131100181;
    public static final int time_string_just_now = 2131100182;
    public static final int time_string_min = 2131100183;
    public static final int time_string_moments = 2131100184;
    public static final int time_string_yesterday = 2131100185;
    public static final int title_actionbar_friend_profile = 2131100186;
    public static final int title_actionbar_profile = 2131100187;
    public static final int title_actionbar_profile_you = 2131100188;
    public static final int title_actionbar_supfriend_info = 2131100189;
    public static final int title_actionbar_supfriend_profile = 2131100190;
    public static final int title_activity_login_format = 2131100191;
    public static final int title_activity_setting = 2131100192;
    public static final int title_adding_new_supfriend = 2131100193;
    public static final int title_application = 2131100194;
    public static final int title_dialog_security = 2131100195;
    public static final int title_fragment_enter_your_phone_number = 2131100196;
    public static final int title_fragment_login_email = 2131100197;
    public static final int title_fragment_login_selector = 2131100198;
    public static final int title_fragment_login_with_email = 2131100199;
    public static final int title_fragment_navigation_address_book = 2131100200;
    public static final int title_fragment_navigation_address_book_friends = 2131100201;
    public static final int title_fragment_navigation_address_book_lobby = 2131100202;
    public static final int title_fragment_navigation_address_book_search = 2131100203;
    public static final int title_fragment_navigation_address_book_search_friends = 2131100204;
    public static final int title_fragment_navigation_address_book_support_friends = 2131100205;
    public static final int title_fragment_navigation_chats = 2131100206;
    public static final int title_fragment_navigation_conversations = 2131100207;
    public static final int title_fragment_navigation_dashboard = 2131100208;
    public static final int title_fragment_navigation_dialog = 2131100209;
    public static final int title_fragment_navigation_garden_mall = 2131100210;
    public static final int title_fragment_navigation_group_chat = 2131100211;
    public static final int title_fragment_navigation_help_and_faq = 2131100212;
    public static final int title_fragment_navigation_more = 2131100213;
    public static final int title_fragment_navigation_snapshot = 2131100214;
    public static final int title_fragment_navigation_social = 2131100215;
    public static final int title_fragment_navigation_statistics = 2131100216;
    public static final int title_fragment_navigation_supfriends_supfriends_search_all = 2131100217;
    public static final int title_fragment_navigation_supfriends_supservices_search_all = 2131100218;
    public static final int title_fragment_navigation_support_friend_dialog = 2131100219;
    public static final int title_fragment_navigation_support_friends = 2131100220;
    public static final int title_fragment_navigation_support_friends_get_listed = 2131100221;
    public static final int title_fragment_navigation_support_friends_new = 2131100222;
    public static final int title_fragment_navigation_support_friends_yellow_pages = 2131100223;
    public static final int title_fragment_navigation_support_optln_catalog = 2131100224;
    public static final int title_fragment_navigation_support_optln_sup_services = 2131100225;
    public static final int title_fragment_navigation_supstore_search_my_catalog = 2131100226;
    public static final int title_fragment_phone_book = 2131100227;
    public static final int title_fragment_register_email = 2131100228;
    public static final int title_fragment_search_for_friends = 2131100229;
    public static final int title_fragment_search_for_support = 2131100230;
    public static final int title_fragment_setting_common = 2131100231;
    public static final int title_fragment_setting_profile = 2131100232;
    public static final int title_fragment_start_chat_with_friend = 2131100233;
    public static final int title_fragment_start_chat_with_group = 2131100234;
    public static final int title_fragment_start_chat_with_support = 2131100235;
    public static final int title_select_your_supfriend = 2131100236;
    /**
     * The toast_ constants run from 2131100237 to toast_you_have_been_removed at 2131100276. Like
     * every field, they are compile-time ints copied into the classes that read them.
     */
    public static final int toast_account_deleted = 2131100237;
    public static final int toast_attachment_upload_in_progress = 2131100238;
    public static final int toast_autologin_offline_failure = 2131100239;
    public static final int toast_can_use_option_if_online = 2131100240;
    public static final int toast_cant_create_acc_outside_the_app = 2131100241;
    public static final int toast_cant_have_more_than_one_acc = 2131100242;
    public static final int toast_current_password_is_wrong = 2131100243;
    public static final int toast_empty_message = 2131100244;
    public static final int toast_error_name_assignment = 2131100245;
    public static final int toast_error_unknown = 2131100246;
    public static final int toast_error_unknown_format = 2131100247;
    public static final int toast_fill_some_fields = 2131100248;
    public static final int toast_invite_sent = 2131100249;
    public static final int toast_lockpattern_saved = 2131100250;
    public static final int toast_login_failure = 2131100251;
    public static final int toast_message_not_found = 2131100252;
    public static final int toast_names_updated_successfully = 2131100253;
    public static final int toast_no_connection = 2131100254;
    public static final int toast_offline_melting = 2131100255;
    /**
     * toast_passwords_mismatch (2131100256) and toast_passwords_too_short (2131100257) are
     * distinct entries one apart. Each validation failure that shows a message needs its own
     * field.
     */
    public static final int toast_passwords_mismatch = 2131100256;
    public static final int toast_passwords_too_short = 2131100257;
    public static final int toast_profile_updated_successfully = 2131100258;
    public static final int toast_reset_password_email_not_registered = 2131100259;
    public static final int toast_reset_password_sent = 2131100260;
    public static final int toast_select_supfriend_first_or_exit = 2131100261;
    public static final int toast_smth_updated_successfully = 2131100262;
    public static final int toast_social_link_is_not_shared = 2131100263;
    public static final int toast_successfully_registered = 2131100264;
    public static final int toast_supchat_saved = 2131100265;
    public static final int toast_user_already_exists = 2131100266;
    public static final int toast_wrong_email = 2131100267;
    public static final int toast_wrong_field = 2131100268;
    public static final int toast_wrong_lockpattern = 2131100269;
    /**
     * toast_wrong_pass (2131100270) and toast_wrong_password (2131100271) are two different
     * constants despite their similar names. Using one in place of the other compiles but names a
     * different entry.
     */
    public static final int toast_wrong_pass = 2131100270;
    public static final int toast_wrong_password = 2131100271;
    public static final int toast_wrong_phone = 2131100272;
    public static final int toast_wrong_qr = 2131100273;
    public static final int toast_wrong_username = 2131100274;
    public static final int toast_wrong_verification_code = 2131100275;
    public static final int toast_you_have_been_removed = 2131100276;
    public static final int twitter_link = 2131100277;
    /**
     * This last field is 630 fields after the first, so its value is 2131099648 + 630 =
     * 2131100278, the largest in the class. A new field would have to take an unused value to keep
     * every constant distinct.
     */
    public static final int upload_file_choose = 2131100278;
}
