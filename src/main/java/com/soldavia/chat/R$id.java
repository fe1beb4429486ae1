/*
 * Maps several hundred names to fixed int values, so that other code can use each number through a
 * readable name instead of a bare literal. Every member is a public static final int field set
 * from an int literal, which makes it a constant variable. Code that reads one gets the value
 * copied into its own class, reading it does not start this class's static initialisation, and it
 * may serve as a switch case label. Declaration order carries no meaning. Values span 2131623936
 * to 2131624785, all well below Integer.MAX_VALUE.
 */
package com.soldavia.chat;

/**
 * Readers copy these values when they are compiled, so a changed number here reaches another class
 * only after that class is compiled again. The class is final and declares no constructor, so Java
 * supplies a public no-argument one, but an instance would carry no state because every field is
 * static. The dollar sign is also the separator in the binary names of nested classes. This
 * top-level class therefore shares its binary name with a nested class id inside a class R of the
 * same package, and the package cannot hold both.
 */
public final class R$id {
    /**
     * Each value is written out as its own literal, so inserting, removing or reordering lines
     * never shifts another field's number the way an ordinal would shift. Neighbouring lines need
     * not have neighbouring values: action0 is 2131624706, the next field is 2131624710, and the
     * one after that is 2131624110.
     */
    public static final int action0 = 2131624706;
    public static final int action_divider = 2131624710;
    public static final int actionButtonStub = 2131624110;
    public static final int actionChatStart = 2131624121;
    public static final int actionDone = 2131624114;
    public static final int action_bar = 2131624035;
    /**
     * Holds the lowest value in the class, 2131623936. The three numbers just above it,
     * 2131623937, 2131623938 and 2131623939, belong to action_bar_spinner, action_menu_divider and
     * action_menu_presenter, so consecutive values can sit far apart in the list.
     */
    public static final int action_bar_activity_content = 2131623936;
    public static final int action_bar_container = 2131624034;
    /**
     * action_bar_root, action_mode_bar_stub, action_mode_bar, decor_content_parent,
     * action_bar_container, action_bar and action_context_bar take the seven consecutive values
     * 2131624030 to 2131624036 in that order. That order differs from the order in which they are
     * declared.
     */
    public static final int action_bar_root = 2131624030;
    public static final int action_bar_spinner = 2131623937;
    /**
     * action_bar_subtitle is 2131624004, one above action_bar_title at 2131624003, even though it
     * is declared first. From 2131624003 the values run without a break up to radio at 2131624029,
     * passing through names such as title (2131624012), alertTitle (2131624018) and checkbox
     * (2131624027).
     */
    public static final int action_bar_subtitle = 2131624004;
    public static final int action_bar_title = 2131624003;
    /**
     * The thirteen action_button_ fields take every value from 2131624115 to 2131624128 except
     * 2131624121, which belongs to actionChatStart. Just below them, actionButtonStub,
     * titleSection, subtitle, search and actionDone hold 2131624110 to 2131624114. A shared prefix
     * therefore marks a block of numbers only loosely, because differently named fields sit inside
     * it and right beside it.
     */
    public static final int action_button_attachment_send = 2131624117;
    public static final int action_button_menu_address_book = 2131624116;
    public static final int action_button_menu_chat = 2131624118;
    public static final int action_button_menu_chat_with_sup = 2131624119;
    public static final int action_button_menu_chats = 2131624122;
    public static final int action_button_menu_cmc_upload = 2131624120;
    public static final int action_button_menu_dashboard = 2131624123;
    public static final int action_button_menu_settings_profile = 2131624125;
    public static final int action_button_menu_sufriends_book = 2131624115;
    public static final int action_button_menu_supstore_main = 2131624127;
    public static final int action_button_menu_supstore_search_create_new = 2131624128;
    public static final int action_button_search_create_sup = 2131624124;
    public static final int action_button_settings = 2131624126;
    public static final int action_context_bar = 2131624036;
    public static final int action_menu_divider = 2131623938;
    public static final int action_menu_presenter = 2131623939;
    public static final int action_mode_bar = 2131624032;
    public static final int action_mode_bar_stub = 2131624031;
    public static final int action_mode_close_button = 2131624005;
    public static final int activity_chooser_view_content = 2131624006;
    /**
     * adjust_height is 2131623975 and adjust_width is 2131623976. The values on either side,
     * 2131623974 for middle and 2131623977 for hybrid, belong to fields with unrelated names, so
     * one field's number cannot be inferred from a partner's name.
     */
    public static final int adjust_height = 2131623975;
    public static final int adjust_width = 2131623976;
    /**
     * The sixteen adress_book_ fields cover 2131624733 to 2131624748 in four blocks by their
     * second word: friends 2131624733 to 2131624736, invites 2131624737 to 2131624742, search
     * 2131624743 to 2131624746 and supfriends 2131624747 to 2131624748. Within a block the listed
     * order does not follow the numbers. For example, new_friends is 2131624736, while
     * profile_alphabet, listed after it, is 2131624735.
     */
    public static final int adress_book_friends_actions_menu_three_dots_firstname = 2131624733;
    public static final int adress_book_friends_actions_menu_three_dots_last_name = 2131624734;
    public static final int adress_book_friends_actions_menu_three_dots_new_friends = 2131624736;
    public static final int adress_book_friends_actions_menu_three_dots_profile_alphabet = 2131624735;
    public static final int adress_book_invites_actions_menu_three_dots_accept_all_re = 2131624737;
    public static final int adress_book_invites_actions_menu_three_dots_dismiss_all_in = 2131624739;
    public static final int adress_book_invites_actions_menu_three_dots_email_invite = 2131624741;
    public static final int adress_book_invites_actions_menu_three_dots_reject_all_re = 2131624738;
    public static final int adress_book_invites_actions_menu_three_dots_searchinchiemo = 2131624740;
    public static final int adress_book_invites_actions_menu_three_dots_sms_invite = 2131624742;
    public static final int adress_book_search_actions_menu_three_dots_email_invite = 2131624744;
    public static final int adress_book_search_actions_menu_three_dots_my_profile = 2131624746;
    public static final int adress_book_search_actions_menu_three_dots_search_supfriends = 2131624745;
    public static final int adress_book_search_actions_menu_three_dots_sms_invite = 2131624743;
    public static final int adress_book_supfriends_actions_menu_three_dots_down = 2131624748;
    public static final int adress_book_supfriends_actions_menu_three_dots_up = 2131624747;
    public static final int alertTitle = 2131624018;
    /**
     * backward, forward, alternating and direct form the run 2131623968 to 2131623971. beginning,
     * end and middle continue it at 2131623972 to 2131623974, so seven fields declared far apart
     * share one unbroken stretch of numbers.
     */
    public static final int alternating = 2131623970;
    /**
     * always, collapseActionView, ifRoom, never and withText take 2131623980 to 2131623984 in the
     * same relative order as their names. bottom, left, right and top follow at 2131623985 to
     * 2131623988, so these nine fields form a single run of numbers even though they lie at
     * opposite ends of the list.
     */
    public static final int always = 2131623980;
    /**
     * anyExistent, anyFrontal and anyRear hold 2131623957 to 2131623959. The next three values,
     * 2131623960 to 2131623962, go to sentences, whole and words.
     */
    public static final int anyExistent = 2131623957;
    public static final int anyFrontal = 2131623958;
    public static final int anyRear = 2131623959;
    /**
     * automatic is 2131623998 and display_always is 2131623999, and never_display continues the
     * run at 2131624000, followed by large and small at 2131624001 and 2131624002. Because the run
     * crosses from ...3999 to ...4000, the last four digits alone cannot order these values;
     * compare the whole int.
     */
    public static final int automatic = 2131623998;
    public static final int avatar_group = 2131624686;
    public static final int bBirthday = 2131624190;
    /**
     * Three fields with close names hold unrelated values: bBirthday is 2131624190,
     * bBirthdayRemind 2131624378 and btnBirthdayReminder 2131624419. bBirthdayRemind sits in the
     * run from btnDone (2131624369) to bRemoveAccount (2131624382). In that run the s-prefixed
     * fields fill 2131624370 to 2131624374 and 2131624376, and the b-prefixed ones fill the
     * remaining slots.
     */
    public static final int bBirthdayRemind = 2131624378;
    /**
     * llDateContainer, tvDateLabel, bDateFrom and bDateTo take the four consecutive values
     * 2131624520 to 2131624523. bDateTo is exactly one above bDateFrom.
     */
    public static final int bDateFrom = 2131624522;
    public static final int bDateTo = 2131624523;
    public static final int bEmailTo = 2131624377;
    public static final int bGraphicalPassword = 2131624380;
    public static final int bIgnore = 2131624102;
    public static final int bLogout = 2131624381;
    public static final int bPass = 2131624421;
    public static final int bQr = 2131624379;
    public static final int bRemoveAccount = 2131624382;
    public static final int bReset = 2131624063;
    public static final int bRingtone = 2131624375;
    public static final int bSave = 2131624426;
    public static final int bSearch = 2131624314;
    public static final int bView = 2131624103;
    public static final int b_Fromdate_SearchAttachmentsCMC = 2131624243;
    public static final int back_button = 2131624066;
    public static final int backward = 2131623968;
    public static final int beginning = 2131623972;
    public static final int bottom = 2131623985;
    public static final int box_count = 2131623993;
    public static final int btnAssociationFind = 2131624304;
    public static final int btnAttendanceShare = 2131624409;
    /**
     * The fifteen fields ending in _DetCMC fill 2131624442 to 2131624456 with no other name among
     * them. btnSend_DetCMC is 2131624447, and btnBack_DetCMC is one above it at 2131624448 even
     * though it is listed before it.
     */
    public static final int btnBack_DetCMC = 2131624448;
    public static final int btnBackShowLocation = 2131624458;
    public static final int btnBirthdayFormat = 2131624418;
    public static final int btnBirthdayReminder = 2131624419;
    /**
     * In both fragments the Ok field is one below its Cancel partner: btnOk_FindSupFriendFragment
     * is 2131624258 against 2131624259, and btnOk_SelectYourSupFriendFragment is 2131624440
     * against 2131624441. The bare btnOk is a separate value, 2131624094.
     */
    public static final int btnCancel_FindSupFriendFragment = 2131624259;
    public static final int btnCancel_SelectYourSupFriendFragment = 2131624441;
    public static final int btnCreateNewSupFriend = 2131624438;
    public static final int btnCreateNewSupFriendFine = 2131624272;
    public static final int btnCreateNewSupFriendFineGetlisted = 2131624317;
    public static final int btnDel_File_DetCMC = 2131624456;
    public static final int btnDone = 2131624369;
    /**
     * btnEmailShare is 2131624387. From 2131624390 to 2131624397 the numbers alternate between an
     * imLogin field and a btn field ending in Share, and each image is one below its button, e.g.
     * 2131624390 and 2131624391.
     */
    public static final int btnEmailShare = 2131624387;
    /**
     * The Employer fields form a quartet at four consecutive values: llSelectSupfriendEmployer
     * 2131624400, imSupFriendAvaEmployer_spf 2131624401, etEmployer 2131624402 and
     * btnEmployerShare 2131624403. The Attendance quartet repeats this at 2131624406 to
     * 2131624409, and the MemberOf/Membership quartet at 2131624410 to 2131624413.
     */
    public static final int btnEmployerShare = 2131624403;
    public static final int btnFacebookShare = 2131624391;
    public static final int btnGooglePlusShare = 2131624397;
    /**
     * securityControls (2131624157) heads a run: btnMeltingLevel 2131624158, btnQRCodeLevel
     * 2131624159, btnGraphicalPasswordLevel 2131624160, btnNormalLevel 2131624161 and
     * btnsecurityControlsPopup 2131624162. The last one is spelled with a lower-case s, and Java
     * names are case-sensitive, so only that exact spelling resolves.
     */
    public static final int btnGraphicalPasswordLevel = 2131624160;
    public static final int btnInterestsShare = 2131624422;
    public static final int btnInvite = 2131624669;
    public static final int btnJobTitleShare = 2131624405;
    public static final int btnLinkedInShare = 2131624395;
    public static final int btnMeltingLevel = 2131624158;
    public static final int btnMembershipShare = 2131624413;
    /**
     * btnPositive is 2131624587 and btnNegative is 2131624588, one above it although listed first.
     * dropDown follows at 2131624589.
     */
    public static final int btnNegative = 2131624588;
    public static final int btnNewFriendsAcceptance = 2131624425;
    public static final int btnNormalLevel = 2131624161;
    public static final int btnOk = 2131624094;
    public static final int btnOk_FindSupFriendFragment = 2131624258;
    public static final int btnOk_SelectYourSupFriendFragment = 2131624440;
    public static final int btnPositive = 2131624587;
    public static final int btnQRCodeLevel = 2131624159;
    public static final int btnResendSMS = 2131624582;
    public static final int btnSearchAttachmentsCMC = 2131624244;
    public static final int btnSend_DetCMC = 2131624447;
    public static final int btnTwitterShare = 2131624393;
    public static final int btnVerify = 2131624581;
    public static final int btn_FindSupFriend = 2131624256;
    public static final int btn_SearchSupFriend = 2131624437;
    public static final int btn_SearchSupFriendFine = 2131624271;
    public static final int btn_back_SupFriendDetailedInfoFragment = 2131624573;
    public static final int btn_edit_SupFriendDetailedInfoFragment = 2131624574;
    /**
     * btn_save_FNS (2131624363) and ivSupFriendAvatar_FNS (2131624344) bracket a gap-free run of
     * 2131624344 to 2131624363. Between them lie the ToCreate fields and the SupFriendNEwFragment
     * fields.
     */
    public static final int btn_save_FNS = 2131624363;
    public static final int btnsecurityControlsPopup = 2131624162;
    public static final int button = 2131623994;
    public static final int buttonBack = 2131624364;
    /**
     * formFieldUserId 2131624279, formFieldPassword 2131624280, buttonLogin 2131624281 and
     * buttonRegister 2131624282 run consecutively. buttonLogin is also the start of four longer
     * names, which hold 2131624283 to 2131624286, so only the exact name gives 2131624281.
     * linkForgotPassword, vpFragmentHost and fragmentTitleStrip continue at 2131624287 to
     * 2131624289.
     */
    public static final int buttonLogin = 2131624281;
    public static final int buttonLoginFacebook = 2131624283;
    public static final int buttonLoginGooglePlus = 2131624285;
    public static final int buttonLoginLinkedIn = 2131624286;
    public static final int buttonLoginTwitter = 2131624284;
    public static final int buttonPanel = 2131624013;
    public static final int buttonRegister = 2131624282;
    public static final int button_logout = 2131624684;
    public static final int buttons_bar = 2131624065;
    public static final int camera_preview = 2131624703;
    public static final int cancel_action = 2131624707;
    public static final int category_title = 2131624688;
    public static final int cbIsOnline = 2131624301;
    public static final int cbSecurityDialogCheckbox = 2131624678;
    public static final int cb_inRroom_et_tags_SearchAttachmentsCMC = 2131624240;
    public static final int cb_tag_rewrite_STDE = 2131624107;
    public static final int center = 2131623997;
    /**
     * The twelve chat_actions_ fields take 2131624749 to 2131624760. people_invite is the lowest
     * and security the highest, and the two whose third word is not menu, people_invite and
     * chat_room_rename, hold the first two values.
     */
    public static final int chat_actions_chat_room_rename = 2131624750;
    public static final int chat_actions_menu_three_dots_add = 2131624752;
    public static final int chat_actions_menu_three_dots_clear_history = 2131624758;
    public static final int chat_actions_menu_three_dots_profile = 2131624755;
    public static final int chat_actions_menu_three_dots_profile_sup_chats = 2131624756;
    public static final int chat_actions_menu_three_dots_register_as_new_sup_event = 2131624754;
    public static final int chat_actions_menu_three_dots_register_as_new_sup_group = 2131624753;
    public static final int chat_actions_menu_three_dots_search = 2131624759;
    public static final int chat_actions_menu_three_dots_security = 2131624760;
    public static final int chat_actions_menu_three_dots_supchat_members = 2131624757;
    public static final int chat_actions_people_invite = 2131624749;
    public static final int chat_actions_sync_deletion = 2131624751;
    /**
     * The two chat_with_supactions_ fields hold 2131624761 (supfriend_profile) and 2131624762
     * (clearhistory). The six chats_actions_ fields follow at 2131624763 to 2131624768, starting
     * with recent_first and oldest_first.
     */
    public static final int chat_with_supactions_menu_three_dots_clearhistory = 2131624762;
    public static final int chat_with_supactions_menu_three_dots_supfriend_profile = 2131624761;
    public static final int chats_actions_menu_three_dots_email_invite = 2131624767;
    public static final int chats_actions_menu_three_dots_friends = 2131624765;
    public static final int chats_actions_menu_three_dots_oldest_first = 2131624764;
    public static final int chats_actions_menu_three_dots_recent_first = 2131624763;
    public static final int chats_actions_menu_three_dots_search_friends = 2131624766;
    public static final int chats_actions_menu_three_dots_sms_invite = 2131624768;
    public static final int checkBoxSelectYourSupFriend = 2131624637;
    public static final int checkbox = 2131624027;
    /**
     * chronometer (2131624713) lies in a gap-free run from action0 at 2131624706 to end_padder at
     * 2131624718. That run also holds cancel_action, status_bar_latest_event_content,
     * media_actions, action_divider, line1, time, text2, line3, text and info.
     */
    public static final int chronometer = 2131624713;
    public static final int collapse = 2131624675;
    public static final int collapseActionView = 2131623981;
    public static final int com_facebook_body_frame = 2131624071;
    public static final int com_facebook_button_xout = 2131624073;
    public static final int com_facebook_fragment_container = 2131624069;
    public static final int com_facebook_login_activity_progress_bar = 2131624070;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131624075;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131624074;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131624072;
    public static final int confirmMood = 2131624666;
    public static final int container = 2131624668;
    public static final int content = 2131624077;
    public static final int contentPanel = 2131624019;
    public static final int counter = 2131624674;
    /**
     * llhead is 2131624290, and each tab then takes three consecutive values in the order tab,
     * title, counter: tab1_in_llhead 2131624291 to counter1_in_tab1_in_llhead 2131624293, then
     * tab2 at 2131624294 to 2131624296. Each tab2 field is exactly 3 above its tab1 field.
     */
    public static final int counter1_in_tab1_in_llhead = 2131624293;
    public static final int counter2_in_tab2_in_llhead = 2131624296;
    /**
     * create_group is 2131624780, create_event 2131624781 and create_list 2131624782, so the value
     * order is not the listed order. upload_file sits just below at 2131624779. Above them come
     * the search_create_supfriend_ field (2131624783) and the two settings_profile_ fields
     * (2131624784 and 2131624785).
     */
    public static final int create_event = 2131624781;
    public static final int create_group = 2131624780;
    public static final int create_list = 2131624782;
    public static final int custom = 2131624025;
    public static final int customPanel = 2131624024;
    /**
     * The ten dashboard_ fields cover 2131624769 to 2131624778 with no gap. go_settings is the
     * lowest at 2131624769 and logout the highest at 2131624778, although about comes first in the
     * list.
     */
    public static final int dashboard_actions_menu_three_dots_about = 2131624775;
    public static final int dashboard_actions_menu_three_dots_change_pass = 2131624771;
    public static final int dashboard_actions_menu_three_dots_email_invite = 2131624773;
    public static final int dashboard_actions_menu_three_dots_go_settings = 2131624769;
    public static final int dashboard_actions_menu_three_dots_logout = 2131624778;
    public static final int dashboard_actions_menu_three_dots_make_new_friends = 2131624772;
    public static final int dashboard_actions_menu_three_dots_privacy_policy = 2131624777;
    public static final int dashboard_actions_menu_three_dots_restore_connection = 2131624770;
    public static final int dashboard_actions_menu_three_dots_sms_invite = 2131624774;
    public static final int dashboard_actions_menu_three_dots_terms_of_use = 2131624776;
    public static final int decor_content_parent = 2131624033;
    public static final int default_activity_button = 2131624009;
    public static final int dialog_root = 2131624076;
    public static final int direct = 2131623971;
    /**
     * listMode, normal, tabMode, disableHome, homeAsUp, none, showCustom, showHome, showTitle and
     * useLogo take the ten consecutive values 2131623947 to 2131623956 in that order.
     */
    public static final int disableHome = 2131623950;
    public static final int display_always = 2131623999;
    public static final int dropDown = 2131624589;
    public static final int dropDownPanelContent = 2131624131;
    public static final int edit_query = 2131624037;
    public static final int edittext_container = 2131624064;
    public static final int empty = 2131624315;
    public static final int end = 2131623973;
    public static final int end_padder = 2131624718;
    /**
     * The address fields run from llAddressContainer (2131624507) to tvCity (2131624519). Venue,
     * Address, Address2 and ZIPCode each appear as a tv and an et field, with the et field one
     * above: tvAddress is 2131624513 and etAddress is 2131624514. Country, State and City have
     * only a tv field here.
     */
    public static final int etAddress = 2131624514;
    public static final int etAddress2 = 2131624516;
    public static final int etAttendance = 2131624408;
    public static final int etAutorizationRequired = 2131624178;
    public static final int etSoldaviaProfile = 2131624308;
    public static final int etCity = 2131624203;
    public static final int etCode = 2131624580;
    public static final int etCommands = 2131624183;
    public static final int etCountry = 2131624200;
    /**
     * Two separate trios of similar names hold different numbers: etCurrentPass, etNewPass and
     * etRepeatPass are 2131624078 to 2131624080, while password_old, password_new and
     * password_confirmation are 2131624681 to 2131624683. Picking one trio for the other yields a
     * different int.
     */
    public static final int etCurrentPass = 2131624078;
    public static final int etDefMood_spf = 2131624417;
    public static final int etEmail = 2131624191;
    public static final int etEmployer = 2131624402;
    /**
     * The Find family runs from etFindSupFriendName (2131624246) to
     * btnCancel_FindSupFriendFragment (2131624259) without a gap. It mixes prefixes: the
     * description field is etSearchSupFriendDescriptionToFind at 2131624255, so searching the list
     * for Find alone misses it.
     */
    public static final int etFindSupFriendLocation = 2131624254;
    public static final int etFindSupFriendName = 2131624246;
    public static final int etFirstName = 2131624300;
    public static final int etFullDiscr = 2131624484;
    public static final int etHowToAutorize = 2131624179;
    public static final int etInterests = 2131624206;
    public static final int etJobTitle = 2131624404;
    public static final int etLastName = 2131624189;
    public static final int etLink = 2131624498;
    public static final int etMembership = 2131624412;
    public static final int etMessage = 2131624139;
    public static final int etMoodText = 2131624092;
    public static final int etName = 2131624188;
    public static final int etNewPass = 2131624079;
    public static final int etNickName = 2131624386;
    public static final int etNumberBody = 2131624730;
    public static final int etNumberCCPrefix = 2131624729;
    /**
     * buttonBack, vgSignUpForm, etUsername, etPassword, etRetypePassword and btnDone take
     * 2131624364 to 2131624369 in that order. etRetypePassword is one above etPassword.
     */
    public static final int etPassword = 2131624367;
    public static final int etPhone = 2131624302;
    public static final int etPrice = 2131624180;
    public static final int etRepeatPass = 2131624080;
    public static final int etRetypePassword = 2131624368;
    public static final int etSearchSupFriendDescription = 2131624436;
    public static final int etSearchSupFriendDescriptionFine = 2131624270;
    public static final int etSearchSupFriendDescriptionToFind = 2131624255;
    public static final int etSearchSupFriendLocation = 2131624435;
    public static final int etSearchSupFriendLocationFine = 2131624269;
    /**
     * The plain Search family and the Fine family are laid out identically, and every Fine field
     * is exactly 166 below its plain partner. For example, etSearchSupFriendName is 2131624427 and
     * etSearchSupFriendNameFine is 2131624261, and supfriendsListview is 2131624439 while
     * supfriendsListviewFine is 2131624273.
     */
    public static final int etSearchSupFriendName = 2131624427;
    public static final int etSearchSupFriendNameFine = 2131624261;
    public static final int etSearchTag = 2131624503;
    public static final int etShortDescr = 2131624487;
    public static final int etState = 2131624201;
    /**
     * The ToCreate fields take 2131624345 to 2131624358: Name, Type, Category, Size, Description,
     * BraggingRights, WebSite, Country, State, ZipCode, City, StreetOne, StreetTwo and
     * MainPhoneNumber, in that value order. Only this family has a Size spinner, at 2131624348.
     */
    public static final int etSupFriendBraggingRightsToCreate = 2131624350;
    public static final int etSupFriendCityToCreate = 2131624355;
    public static final int etSupFriendDescriptionToCreate = 2131624349;
    public static final int etSupFriendMainPhoneNumberToCreate = 2131624358;
    public static final int etSupFriendNameToCreate = 2131624345;
    public static final int etSupFriendStreetOneToCreate = 2131624356;
    public static final int etSupFriendStreetTwoToCreate = 2131624357;
    public static final int etSupFriendWebSiteToCreate = 2131624351;
    public static final int etSupFriendZipCodeToCreate = 2131624354;
    public static final int etSupProvidedBy = 2131624177;
    public static final int etSupProvidedByAva = 2131624176;
    public static final int etTitle = 2131624482;
    public static final int etUsername = 2131624366;
    /**
     * etUsernameSearchField (2131624590) and lvUsernameSearchResultsList (2131624591) are
     * adjacent. etUsername, despite the shared start, is 2131624366.
     */
    public static final int etUsernameSearchField = 2131624590;
    public static final int etVenue = 2131624510;
    public static final int etZIPCode = 2131624518;
    public static final int etZip = 2131624202;
    public static final int et_cancelSearch = 2131624338;
    public static final int et_message_edit_box = 2131624081;
    public static final int et_room_name_supChats = 2131624104;
    public static final int et_search_FOSS = 2131624337;
    public static final int et_search_supchats = 2131624529;
    /**
     * et_room_name_supChats, et_tag_STD, et_tag_STDE and cb_tag_rewrite_STDE take 2131624104 to
     * 2131624107. et_tag_STD and et_tag_STDE differ by one letter in name and by 1 in value.
     */
    public static final int et_tag_STD = 2131624105;
    public static final int et_tag_STDE = 2131624106;
    public static final int et_tags_SearchAttachmentsCMC = 2131624238;
    public static final int expand_activities_button = 2131624007;
    public static final int expanded_menu = 2131624026;
    /**
     * previousFilesType, filesTypeTitle and nextFilesType hold 2131624235 to 2131624237, mirroring
     * previousMoodsType, moodsType and nextMoodsType at 2131624658 to 2131624660. In each case an
     * ln field sits one below: lnGroupsFilesControls at 2131624234 and lnGroupsControls at
     * 2131624657.
     */
    public static final int filesTypeTitle = 2131624236;
    public static final int first_and_last_name_FSP = 2131624384;
    /**
     * The five flFragment fields take 2131624050 to 2131624054. flFragmentHost (2131624051) is a
     * prefix of three longer names, which hold 2131624052 to 2131624054.
     */
    public static final int flFragmentCMCActivity = 2131624050;
    public static final int flFragmentHost = 2131624051;
    public static final int flFragmentHostForResult = 2131624052;
    public static final int flFragmentHostGetLocation = 2131624053;
    public static final int flFragmentHostInfoSup = 2131624054;
    public static final int flSelSelectMood = 2131624137;
    public static final int fl_first_group_of_attachments = 2131624142;
    public static final int fl_second_group_of_attachments = 2131624144;
    /**
     * Each fl-prefixed rating field is one below its partner: flratingSupServiceProfile 2131624170
     * against ratingSupServiceProfile 2131624171, and flratingSupStoreDesc 2131624474 against
     * ratingSupStoreDesc 2131624475.
     */
    public static final int flratingSupServiceProfile = 2131624170;
    public static final int flratingSupStoreDesc = 2131624474;
    public static final int forename = 2131624679;
    public static final int formFieldPassword = 2131624280;
    public static final int formFieldUserId = 2131624279;
    public static final int forward = 2131623969;
    public static final int frContainerMSG = 2131624612;
    public static final int frControl = 2131624724;
    public static final int frInformation = 2131624173;
    public static final int frMessage = 2131624692;
    public static final int fragmentTitleStrip = 2131624289;
    public static final int friendsHistory = 2131624691;
    public static final int fvAvatarAndMood = 2131624616;
    public static final int gvMoods = 2131624093;
    public static final int gvStickers = 2131624726;
    public static final int hd_ll_File_DetCMC = 2131624449;
    public static final int hint = 2131624722;
    public static final int home = 2131623940;
    public static final int homeAsUp = 2131623951;
    /**
     * hybrid, satellite and terrain hold 2131623977 to 2131623979, between adjust_width at
     * 2131623976 and always at 2131623980.
     */
    public static final int hybrid = 2131623977;
    public static final int icon = 2131624011;
    public static final int iconBack = 2131624583;
    public static final int iconLogo = 2131624109;
    public static final int iconSecurityLevel = 2131624599;
    public static final int ifRoom = 2131623982;
    public static final int image = 2131624008;
    /**
     * Each more-options group takes three consecutive values in the order rl, imArrow, then ll or
     * rr. For example, rlMoreOptions, imArrow and llMoreOptions are 2131624428 to 2131624430, and
     * the CHPB set is 2131624309 to 2131624311. The SearchFriend and CreateSup sets end in rr
     * rather than ll, at 2131624299 and 2131624343.
     */
    public static final int imArrow = 2131624429;
    public static final int imArrowCHPB = 2131624310;
    public static final int imArrowCreateSup = 2131624342;
    public static final int imArrowFine = 2131624263;
    public static final int imArrowSearchFriend = 2131624298;
    public static final int imArrowToFind = 2131624248;
    /**
     * The profile-info trios follow the order ll, im, tv: Employer at 2131624209 to 2131624211,
     * Attending at 2131624213 to 2131624215 and Membership at 2131624216 to 2131624218.
     * tvJobTitleProfileInfo takes 2131624212, between the first two trios.
     */
    public static final int imAttendingProfileInfo = 2131624214;
    public static final int imAvaBig = 2131624469;
    public static final int imDefMood_spf = 2131624416;
    public static final int imEmployerProfileInfo = 2131624210;
    public static final int imFacebook = 2131624194;
    public static final int imGooglePlus = 2131624197;
    public static final int imLinkedIn = 2131624196;
    public static final int imLoginFacebook = 2131624390;
    public static final int imLoginGooglePlus = 2131624396;
    public static final int imLoginLinkedIn = 2131624394;
    public static final int imLoginTwitter = 2131624392;
    public static final int imLogoSelectYourSupFriend = 2131624635;
    public static final int imLogoSelectYourSupFriendFine = 2131624638;
    public static final int imLogoSupChatsMembers = 2131624640;
    public static final int imLogoSupChatsSearch = 2131624643;
    public static final int imMembershipProfileInfo = 2131624217;
    public static final int imPreview_result_CMC = 2131624632;
    public static final int imSupFriendAvaAttendance_spf = 2131624407;
    public static final int imSupFriendAvaEmployer_spf = 2131624401;
    public static final int imSupFriendAvaMemberOf_spf = 2131624411;
    public static final int imTwitter = 2131624195;
    public static final int im_File_DetCMC = 2131624443;
    public static final int im_File_Det_Actions_CMC = 2131624445;
    /**
     * The four ChangeHistory groups step by 5. llChangeHistory1 to llChangeHistory4 are
     * 2131624553, 2131624558, 2131624563 and 2131624568, and the im, name, profile and date fields
     * of each group follow at +1 to +4. The class declares no such rule; each number is an
     * independent literal.
     */
    public static final int im_contact_ava_ChangeHistory1_SupFriendDetailedInfoFragment = 2131624554;
    public static final int im_contact_ava_ChangeHistory2_SupFriendDetailedInfoFragment = 2131624559;
    public static final int im_contact_ava_ChangeHistory3_SupFriendDetailedInfoFragment = 2131624564;
    public static final int im_contact_ava_ChangeHistory4_SupFriendDetailedInfoFragment = 2131624569;
    public static final int im_contact_ava_SupFriendDetailedInfoFragment = 2131624543;
    public static final int im_contact_ava_SupFriendNEwFragment = 2131624360;
    public static final int im_logo_SupFriendDetailedInfoFragment = 2131624531;
    public static final int im_pop_window_security = 2131624720;
    public static final int imbtn_download_open_attachment = 2131624698;
    public static final int imlnfoSupfriend = 2131624306;
    public static final int info = 2131624717;
    public static final int inline = 2131623996;
    public static final int ivAdmin = 2131624490;
    public static final int ivAttachmentPreview = 2131624694;
    public static final int ivAvatar = 2131624096;
    public static final int ivBaseGridViewImage = 2131624631;
    public static final int ivEmoticon = 2131624699;
    public static final int ivMarker = 2131624596;
    public static final int ivMoodImage = 2131624091;
    /**
     * ivOnlineStatusMain is 2131624585, ivOnlineStatus 2131624586 and ivOnlineStatusChats
     * 2131624603. Two other online-related names, iv_is_online_FSP at 2131624385 and cbIsOnline at
     * 2131624301, fall in different ranges.
     */
    public static final int ivOnlineStatus = 2131624586;
    public static final int ivOnlineStatusChats = 2131624603;
    public static final int ivOnlineStatusMain = 2131624585;
    public static final int ivProfileImage = 2131624617;
    public static final int ivSecurityDialogIcon = 2131624676;
    public static final int ivSecurityImage = 2131624702;
    public static final int ivState = 2131624613;
    public static final int ivState1 = 2131624614;
    public static final int ivSupFriendAvatar_FNS = 2131624344;
    public static final int ivSupProviderPic = 2131624495;
    public static final int iv_arrow_FOSS = 2131624340;
    /**
     * The attachment fields from llContainerSendAttachments (2131624141) to
     * llLocationPWAttachments (2131624156) are consecutive. Two similar names stay distinct:
     * llTakeVideoPWAttachments is 2131624148, while ll_take_video is 2131624155.
     */
    public static final int iv_first_group_of_attachments = 2131624143;
    public static final int iv_games_FOSS = 2131624336;
    public static final int iv_is_online_FSP = 2131624385;
    public static final int iv_limited_FOSS = 2131624332;
    public static final int iv_open_FOSS = 2131624334;
    public static final int iv_second_group_of_attachments = 2131624145;
    public static final int label_build_info = 2131624685;
    public static final int label_resend_timeout = 2131624577;
    public static final int large = 2131624001;
    public static final int left = 2131623986;
    public static final int line1 = 2131624711;
    public static final int line3 = 2131624715;
    public static final int linkForgotPassword = 2131624287;
    public static final int list = 2131624260;
    public static final int listMode = 2131623947;
    /**
     * The file-search fields form a run from et_tags_SearchAttachmentsCMC (2131624238) to
     * listRezult_SearchAttachmentsCMC (2131624245). cb_inRroom_et_tags_SearchAttachmentsCMC
     * (2131624240) contains the name of another field, but its value is 2 higher.
     */
    public static final int listRezult_SearchAttachmentsCMC = 2131624245;
    /**
     * listV_Choose_Room is 2131624163 and listV_Choose_sup_Rooms is 2131624164, just below
     * rlContainer at 2131624165.
     */
    public static final int listV_Choose_Room = 2131624163;
    public static final int listV_Choose_sup_Rooms = 2131624164;
    public static final int list_item = 2131624010;
    public static final int llAddressContainer = 2131624507;
    public static final int llAdmin = 2131624489;
    public static final int llAssociationFind = 2131624303;
    public static final int llAttendingProfileInfo = 2131624213;
    public static final int llBLUEAREA = 2131624471;
    public static final int llCMCPWAttachments = 2131624151;
    public static final int llChangeHistory1_SupFriendDetailedInfoFragment = 2131624553;
    public static final int llChangeHistory2_SupFriendDetailedInfoFragment = 2131624558;
    public static final int llChangeHistory3_SupFriendDetailedInfoFragment = 2131624563;
    public static final int llChangeHistory4_SupFriendDetailedInfoFragment = 2131624568;
    public static final int llChoseFilePWAttachments = 2131624150;
    public static final int llCommands = 2131624182;
    public static final int llContactSoldavia = 2131624542;
    public static final int llContactSoldavia_SupFriendNEwFragment = 2131624359;
    public static final int llContainerSendAttachments = 2131624141;
    public static final int llContainer_BUTTONS = 2131624330;
    public static final int llDateContainer = 2131624520;
    public static final int llDefMood = 2131624415;
    public static final int llDesc = 2131624480;
    public static final int llEmployerProfileInfo = 2131624209;
    public static final int llFRomRoomCB = 2131624239;
    public static final int llHeadData = 2131624467;
    public static final int llInfoSupfriend = 2131624305;
    public static final int llInformation = 2131624187;
    public static final int llInformation2 = 2131624389;
    public static final int llInformation3 = 2131624399;
    public static final int llInformationSocial = 2131624193;
    public static final int llInterests = 2131624205;
    public static final int llInviteByEmail = 2131624459;
    public static final int llInvitesWelcome = 2131624424;
    public static final int llLocation = 2131624199;
    public static final int llLocationPWAttachments = 2131624156;
    public static final int llMembershipProfileInfo = 2131624216;
    public static final int llMoreOptions = 2131624430;
    public static final int llMoreOptionsCHPB = 2131624311;
    public static final int llMoreOptionsFine = 2131624264;
    public static final int llMoreOptionsToFind = 2131624249;
    public static final int llProvider = 2131624494;
    public static final int llRespondContainer = 2131624504;
    public static final int llSMSver = 2131624579;
    public static final int llSearch = 2131624313;
    public static final int llSelectSupfriendAttendance = 2131624406;
    public static final int llSelectSupfriendEmployer = 2131624400;
    public static final int llSelectSupfriendMemberOf = 2131624410;
    public static final int llShareFacebook = 2131624461;
    public static final int llShareLinkedIn = 2131624465;
    public static final int llShareLocationGL = 2131624275;
    public static final int llShareTwitter = 2131624463;
    public static final int llSoundPWAttachments = 2131624149;
    public static final int llSupFriendsInfo = 2131624208;
    public static final int llSupfriendFields = 2131624175;
    public static final int llTakePicPWAttachments = 2131624147;
    public static final int llTakeVideoPWAttachments = 2131624148;
    public static final int ll_container = 2131624134;
    public static final int ll_first_quick_attachments_container = 2131624152;
    public static final int ll_ll_File_DetCMC = 2131624450;
    public static final int ll_open_user_profile = 2131624625;
    public static final int ll_second_attachments_container = 2131624146;
    public static final int ll_send_voice = 2131624153;
    public static final int ll_shortdeck_for_owner_only = 2131624485;
    public static final int ll_take_photo = 2131624154;
    public static final int ll_take_video = 2131624155;
    public static final int llchangepass = 2131624420;
    public static final int llfirstROWPWAttachments = 2131624719;
    public static final int llfromDate_cMC = 2131624241;
    public static final int llhead = 2131624290;
    /**
     * The ln fields from lnLobbyButtons (2131624220) to lnMessage (2131624233) are consecutive.
     * lnSupLobbyButtons (2131624225) and lnFriendButtons (2131624227) fall inside this range.
     */
    public static final int lnAcceptRequest = 2131624228;
    public static final int lnAddFriend = 2131624222;
    public static final int lnBlock = 2131624232;
    public static final int lnBlockUser = 2131624224;
    public static final int lnControlButtons = 2131624607;
    /**
     * lnJoinIT, lnSubscribeIT, lnInviteSomeoneIT, lnSaveIT and lnDelIT take 2131624524 to
     * 2131624528 in that order. lnSubscribe without IT is a different value, 2131624226.
     */
    public static final int lnDelIT = 2131624528;
    public static final int lnEmoticonsHeader = 2131624086;
    public static final int lnFriendButtons = 2131624227;
    public static final int lnGroupsControls = 2131624657;
    public static final int lnGroupsFilesControls = 2131624234;
    public static final int lnHeader = 2131624082;
    public static final int lnInviteSomeoneIT = 2131624526;
    public static final int lnJoinIT = 2131624524;
    public static final int lnLobbyButtons = 2131624220;
    public static final int lnMessage = 2131624233;
    public static final int lnMoodsHeader = 2131624083;
    public static final int lnRemove = 2131624230;
    public static final int lnRemoveInvite = 2131624223;
    public static final int lnRemoveRequest = 2131624231;
    public static final int lnRoomFields = 2131624600;
    public static final int lnSaveIT = 2131624527;
    public static final int lnSendMessageControls = 2131624136;
    public static final int lnStartChat = 2131624229;
    public static final int lnStartChatInvite = 2131624221;
    public static final int lnStatus = 2131624594;
    public static final int lnSubscribe = 2131624226;
    public static final int lnSubscribeIT = 2131624525;
    public static final int lnSupLobbyButtons = 2131624225;
    /**
     * The five lock fields are listed as lockCancel, lockConfirm, lockFooter, lockInfo,
     * lockPattern. Their values ascend in a different order: lockInfo 2131624651, lockFooter
     * 2131624652, lockPattern 2131624653, lockCancel 2131624654 and lockConfirm 2131624655.
     */
    public static final int lockCancel = 2131624654;
    public static final int lockConfirm = 2131624655;
    public static final int lockFooter = 2131624652;
    public static final int lockInfo = 2131624651;
    public static final int lockPattern = 2131624653;
    public static final int logo = 2131624055;
    /**
     * lvChatMessages is 2131624132, inside a run from tvMoodText (2131624129) to flSelSelectMood
     * (2131624137). That run also includes progressMessage, dropDownPanelContent, tvTyping,
     * ll_container, messageFeatureWidget and lnSendMessageControls.
     */
    public static final int lvChatMessages = 2131624132;
    public static final int lvUsernameSearchResultsList = 2131624591;
    public static final int lv_search_supchats = 2131624530;
    public static final int mail_ic_log = 2131624578;
    /**
     * mapGetLocation, llShareLocationGL, tvShareLocDataGL and tvShareLocDataAcuracyGL take
     * 2131624274 to 2131624277, followed by webViewHelpAndFAQ at 2131624278. mapShowLocation is
     * elsewhere, at 2131624457, with btnBackShowLocation one above it.
     */
    public static final int mapGetLocation = 2131624274;
    public static final int mapShowLocation = 2131624457;
    public static final int marker = 2131624690;
    public static final int media_actions = 2131624709;
    public static final int messageFeatureWidget = 2131624135;
    public static final int messenger_send_button = 2131624705;
    public static final int middle = 2131623974;
    /**
     * moodDescription is 2131624665. The longer name moodDescription_Group_current is one below it
     * at 2131624664, so a name that extends another need not have the higher value. The mood
     * fields run from rlMoods (2131624656) to moodsList (2131624667).
     */
    public static final int moodDescription = 2131624665;
    public static final int moodDescription_Group_current = 2131624664;
    public static final int moodPreviewImage = 2131624663;
    public static final int moodsList = 2131624667;
    public static final int moodsType = 2131624659;
    /**
     * multiply and screen hold 2131623963 and 2131623964. src_atop, src_in and src_over continue
     * at 2131623965 to 2131623967.
     */
    public static final int multiply = 2131623963;
    public static final int name_description = 2131624168;
    public static final int never = 2131623983;
    public static final int never_display = 2131624000;
    public static final int nextFilesType = 2131624237;
    public static final int nextMoodsType = 2131624660;
    public static final int next_button = 2131624068;
    public static final int none = 2131623952;
    public static final int normal = 2131623948;
    public static final int open_graph = 2131623990;
    public static final int operation_DetCMC = 2131624446;
    public static final int or = 2131624316;
    public static final int overlay = 2131624598;
    public static final int page = 2131623991;
    public static final int parentPanel = 2131624015;
    public static final int password_confirmation = 2131624683;
    public static final int password_new = 2131624682;
    public static final int password_old = 2131624681;
    public static final int pbAttachmentTransfer = 2131624697;
    public static final int pbAvaBig = 2131624470;
    public static final int pbAvatar = 2131624383;
    public static final int pbAvatarActionBar = 2131624584;
    public static final int pb_File_DetCMC = 2131624444;
    public static final int phone_description = 2131624169;
    public static final int preview_DetCMC = 2131624442;
    public static final int previousFilesType = 2131624235;
    public static final int previousMoodsType = 2131624658;
    public static final int privacyClarification = 2131624501;
    public static final int progress = 2131624687;
    public static final int progressMessage = 2131624130;
    public static final int progress_circular = 2131623941;
    public static final int progress_horizontal = 2131623942;
    public static final int progress_resend_timeout = 2131624576;
    public static final int radio = 2131624029;
    /**
     * Five fields start with rating, and each is in a different range: ratingSupStoreI 2131624098,
     * ratingSupServiceProfileDialog 2131624108, ratingSupServiceProfile 2131624171,
     * ratingSupStoreDesc 2131624475 and ratingSupStoreS 2131624646.
     */
    public static final int ratingSupServiceProfile = 2131624171;
    public static final int ratingSupServiceProfileDialog = 2131624108;
    public static final int ratingSupStoreDesc = 2131624475;
    public static final int ratingSupStoreI = 2131624098;
    public static final int ratingSupStoreS = 2131624646;
    /**
     * In both pairs Decline is one below Accept: requestDecline 2131624608 against requestAccept
     * 2131624609, and requestDecline_supchat 2131624629 against requestAccept_supchat 2131624630.
     */
    public static final int requestAccept = 2131624609;
    public static final int requestAccept_supchat = 2131624630;
    public static final int requestDecline = 2131624608;
    public static final int requestDecline_supchat = 2131624629;
    /**
     * resend_status_panel (2131624575) starts a run through progress_resend_timeout,
     * label_resend_timeout, mail_ic_log, llSMSver, etCode, btnVerify and btnResendSMS to iconBack
     * at 2131624583.
     */
    public static final int resend_status_panel = 2131624575;
    public static final int right = 2131623987;
    public static final int rlAttachmentPart = 2131624693;
    public static final int rlBottomBar = 2131624725;
    public static final int rlBottomButtons = 2131624101;
    public static final int rlButtons = 2131624219;
    public static final int rlContainer = 2131624165;
    public static final int rlContainer_supchat = 2131624621;
    public static final int rlCurrent = 2131624661;
    public static final int rlHeadData = 2131624166;
    public static final int rlHeadDataCreate = 2131624468;
    public static final int rlHeader = 2131624185;
    public static final int rlInformation = 2131624478;
    public static final int rlMessage = 2131624611;
    public static final int rlMessageItem = 2131624610;
    public static final int rlMoods = 2131624656;
    public static final int rlMoreOptions = 2131624428;
    public static final int rlMoreOptionsCHPB = 2131624309;
    public static final int rlMoreOptionsCreateSup = 2131624341;
    public static final int rlMoreOptionsFine = 2131624262;
    public static final int rlMoreOptionsSearchFriend = 2131624297;
    public static final int rlMoreOptionsToFind = 2131624247;
    public static final int rlSecurityLevel = 2131624700;
    public static final int rlSupfriendInformation = 2131624174;
    public static final int rlUserInformation = 2131624184;
    public static final int rl_bar_ABLS = 2131624673;
    public static final int rl_expand_info_FOSS = 2131624328;
    public static final int rl_info_bar_FOSS = 2131624339;
    public static final int root = 2131624095;
    public static final int rrMoreOptionsInfoCreateSup = 2131624343;
    public static final int rrMoreOptionsInfoSearchFriend = 2131624299;
    public static final int sAutodownloadAttachments = 2131624372;
    public static final int sPushNotifications = 2131624370;
    public static final int sRunOnStartup = 2131624371;
    public static final int sShowOnline = 2131624376;
    public static final int sSilence = 2131624373;
    public static final int sVibration = 2131624374;
    public static final int satellite = 2131623978;
    public static final int scanner_fragment = 2131624062;
    public static final int screen = 2131623964;
    public static final int scrollIndicatorDown = 2131624023;
    public static final int scrollIndicatorUp = 2131624020;
    public static final int scrollView = 2131624021;
    public static final int search = 2131624113;
    /**
     * searchViewButton and searchViewQueryText hold 2131624731 and 2131624732, just above
     * etNumberCCPrefix and etNumberBody at 2131624729 and 2131624730. They are unrelated in value
     * to search (2131624113) and to the search_ fields near 2131624040.
     */
    public static final int searchViewButton = 2131624731;
    public static final int searchViewQueryText = 2131624732;
    /**
     * The search_ fields, with edit_query and submit_area among them, fill 2131624037 to
     * 2131624048. search_badge is 2131624039, between search_bar (2131624038) and search_button
     * (2131624040).
     */
    public static final int search_badge = 2131624039;
    public static final int search_bar = 2131624038;
    public static final int search_button = 2131624040;
    public static final int search_close_btn = 2131624045;
    public static final int search_create_supfriend_actions_menu_three_dots_create_sup = 2131624783;
    public static final int search_edit_frame = 2131624041;
    public static final int search_go_btn = 2131624047;
    public static final int search_mag_icon = 2131624042;
    public static final int search_plate = 2131624043;
    public static final int search_src_text = 2131624044;
    public static final int search_voice_btn = 2131624048;
    public static final int securityControls = 2131624157;
    public static final int select = 2131624597;
    public static final int select_dialog_listview = 2131624049;
    public static final int sentences = 2131623960;
    public static final int settings_profile_actions_menu_three_dots_make_new_friends = 2131624785;
    public static final int settings_profile_actions_menu_three_dots_share_by_email = 2131624784;
    public static final int shortcut = 2131624028;
    public static final int showCustom = 2131623953;
    public static final int showHome = 2131623954;
    public static final int showTitle = 2131623955;
    public static final int sivAvatar = 2131624167;
    public static final int skip_button = 2131624067;
    public static final int small = 2131624002;
    public static final int soc_sub_title = 2131624388;
    public static final int spCountry = 2131624312;
    public static final int spDefMood = 2131624414;
    public static final int spPrivacy = 2131624500;
    public static final int spRespond = 2131624506;
    /**
     * Every spinner family puts Type first, then Category, then Country, then State. In ToFind the
     * four are 2131624250 to 2131624253, in ToSearchFine 2131624265 to 2131624268 and in ToSearch
     * 2131624431 to 2131624434. ToCreate instead breaks the run after Category: Type 2131624346,
     * Category 2131624347, Size 2131624348, Country 2131624352 and State 2131624353.
     */
    public static final int spSupFriendCategoryToCreate = 2131624347;
    public static final int spSupFriendCategoryToFind = 2131624251;
    public static final int spSupFriendCategoryToSearch = 2131624432;
    public static final int spSupFriendCategoryToSearchFine = 2131624266;
    public static final int spSupFriendCountryToCreate = 2131624352;
    public static final int spSupFriendCountryToFind = 2131624252;
    public static final int spSupFriendCountryToSearch = 2131624433;
    public static final int spSupFriendCountryToSearchFine = 2131624267;
    public static final int spSupFriendSizeToCreate = 2131624348;
    public static final int spSupFriendStateToCreate = 2131624353;
    public static final int spSupFriendStateToFind = 2131624253;
    public static final int spSupFriendStateToSearch = 2131624434;
    public static final int spSupFriendStateToSearchFine = 2131624268;
    public static final int spSupFriendTypeToCreate = 2131624346;
    public static final int spSupFriendTypeToFind = 2131624250;
    public static final int spSupFriendTypeToSearch = 2131624431;
    public static final int spSupFriendTypeToSearchFine = 2131624265;
    public static final int spacer = 2131624014;
    public static final int split_action_bar = 2131623943;
    public static final int src_atop = 2131623965;
    public static final int src_in = 2131623966;
    public static final int src_over = 2131623967;
    public static final int standard = 2131623995;
    public static final int status = 2131624595;
    public static final int status_bar_latest_event_content = 2131624708;
    public static final int submit_area = 2131624046;
    public static final int subtitle = 2131624112;
    public static final int subtitle_supchat = 2131624624;
    public static final int sup_sub_title = 2131624398;
    public static final int supdescription = 2131624593;
    public static final int supfriendsListview = 2131624439;
    public static final int supfriendsListviewFind = 2131624257;
    public static final int supfriendsListviewFine = 2131624273;
    public static final int surname = 2131624680;
    public static final int tab1_in_llhead = 2131624291;
    public static final int tab2_in_llhead = 2131624294;
    /**
     * tabsNavigation is 2131624056. tabDashboard, tabConversations, tabAddressBook, tabMore and
     * tabInvitesRequestes follow at 2131624057 to 2131624061, and tabMoods and tabStickers lie far
     * away at 2131624727 and 2131624728.
     */
    public static final int tabAddressBook = 2131624059;
    public static final int tabConversations = 2131624058;
    public static final int tabDashboard = 2131624057;
    public static final int tabInvitesRequestes = 2131624061;
    public static final int tabMode = 2131623949;
    public static final int tabMore = 2131624060;
    public static final int tabMoods = 2131624727;
    public static final int tabStickers = 2131624728;
    public static final int tabsNavigation = 2131624056;
    /**
     * tag_key_current_panel_layout_res and tag_key_snapshot_navigation_tile hold 2131623944 and
     * 2131623945, inside the run from home (2131623940) to up (2131623946).
     */
    public static final int tag_key_current_panel_layout_res = 2131623944;
    public static final int tag_key_snapshot_navigation_tile = 2131623945;
    public static final int terrain = 2131623979;
    public static final int text = 2131624716;
    public static final int text2 = 2131624714;
    public static final int textSpacerNoButtons = 2131624022;
    public static final int thumb = 2131624592;
    public static final int thumb_supchat = 2131624622;
    /**
     * The nine tile_ fields take 2131624319 to 2131624327. The three conversation tiles hold the
     * lowest values and tile_app_settings the highest, although the address book tiles are listed
     * first.
     */
    public static final int tile_address_book_friends = 2131624322;
    public static final int tile_address_book_requests_and_invites = 2131624324;
    public static final int tile_address_book_support_friends = 2131624323;
    public static final int tile_app_market = 2131624326;
    public static final int tile_app_settings = 2131624327;
    public static final int tile_cmc_dashboard = 2131624325;
    public static final int tile_conversation_dialog = 2131624319;
    public static final int tile_conversation_group = 2131624320;
    public static final int tile_conversation_support = 2131624321;
    public static final int time = 2131624712;
    public static final int title = 2131624012;
    public static final int title1_in_tab1_in_llhead = 2131624292;
    public static final int title2_in_tab2_in_llhead = 2131624295;
    public static final int titleFullname = 2131624641;
    public static final int titleSection = 2131624111;
    public static final int title_selectEngagicons = 2131624662;
    public static final int title_supchat = 2131624623;
    public static final int title_template = 2131624017;
    public static final int top = 2131623988;
    public static final int topPanel = 2131624016;
    public static final int tvAddress = 2131624513;
    public static final int tvAddress2 = 2131624515;
    public static final int tvAddressLabel = 2131624508;
    public static final int tvAdmin = 2131624488;
    public static final int tvAdminJid = 2131624492;
    public static final int tvAdminName = 2131624491;
    /**
     * The attachment item fields run from rlAttachmentPart at 2131624693 to
     * imbtn_download_open_attachment at 2131624698. tvAttachmentItemLocalName is 2131624695, one
     * below tvAttachmentItemFileSize.
     */
    public static final int tvAttachmentItemFileSize = 2131624696;
    public static final int tvAttachmentItemLocalName = 2131624695;
    public static final int tvAttendingProfileInfo = 2131624215;
    public static final int tvBroadcast_supStore = 2131624331;
    public static final int tvCategorySupChatsSearch = 2131624648;
    public static final int tvChangeHistoryLabel = 2131624552;
    public static final int tvChatMessage = 2131624100;
    public static final int tvCity = 2131624519;
    public static final int tvContactLabel = 2131624539;
    public static final int tvCountMemberSupChatsSearch = 2131624645;
    public static final int tvCountry = 2131624511;
    public static final int tvDateLabel = 2131624521;
    public static final int tvDescription = 2131624172;
    public static final int tvDescriptionLabel = 2131624479;
    public static final int tvEmoticonHeader = 2131624087;
    public static final int tvEmployerProfileInfo = 2131624211;
    public static final int tvEvents_supStore = 2131624335;
    /**
     * tvFileDate_DetCMC is 2131624454, while the similar tvFileDate_result_CMC is 2131624634. The
     * result_CMC fields fill 2131624632 to 2131624634 after ivBaseGridViewImage at 2131624631.
     */
    public static final int tvFileDate_DetCMC = 2131624454;
    public static final int tvFileDate_result_CMC = 2131624634;
    public static final int tvFileName_DetCMC = 2131624451;
    public static final int tvFileName_result_CMC = 2131624633;
    public static final int tvFileShare_DetCMC = 2131624455;
    public static final int tvFileTags_DetCMC = 2131624453;
    public static final int tvFileType_DetCMC = 2131624452;
    public static final int tvFromdate_SearchAttachmentsCMC = 2131624242;
    /**
     * Label and entry fields pair up with the entry one above the label: tvTitle and etTitle are
     * 2131624481 and 2131624482, tvFullDescr and etFullDiscr (spelled differently) are 2131624483
     * and 2131624484, and tvLink and etLink are 2131624497 and 2131624498. tvPrivacy/spPrivacy and
     * tvRespond/spRespond follow the same +1 rule.
     */
    public static final int tvFullDescr = 2131624483;
    public static final int tvFullName = 2131624672;
    public static final int tvGroupName = 2131624619;
    public static final int tvGroups_supStore = 2131624333;
    public static final int tvHeader = 2131624318;
    public static final int tvIam = 2131624090;
    public static final int tvIfOwner = 2131624476;
    public static final int tvInformationLabel = 2131624186;
    public static final int tvInterestsLabel = 2131624204;
    public static final int tvInviteByEmail = 2131624460;
    public static final int tvInvitesWelcomeLabel = 2131624423;
    public static final int tvJobTitleProfileInfo = 2131624212;
    public static final int tvLastMessage = 2131624606;
    public static final int tvLink = 2131624497;
    public static final int tvLocationLabel = 2131624198;
    public static final int tvMembersCount = 2131624473;
    public static final int tvMembershipProfileInfo = 2131624218;
    public static final int tvMoodText = 2131624129;
    public static final int tvMoodsHeader = 2131624084;
    public static final int tvName = 2131624097;
    /**
     * tvNameSelectYourSupFriend is 2131624636. The SelectYourSupFriend, SupChatsMembers and
     * SupChatsSearch fields together run from imLogoSelectYourSupFriend (2131624635) to
     * tv_typeSupChatsSearch (2131624650), with titleFullname at 2131624641 and ratingSupStoreS at
     * 2131624646 inside it.
     */
    public static final int tvNameSelectYourSupFriend = 2131624636;
    public static final int tvNameSelectYourSupFriendFine = 2131624639;
    public static final int tvNameSupChatsMembers = 2131624642;
    public static final int tvNameSupChatsSearch = 2131624644;
    public static final int tvPermittedCommands = 2131624181;
    public static final int tvPhone = 2131624099;
    public static final int tvPhoneNumber = 2131624671;
    public static final int tvPrivacy = 2131624499;
    public static final int tvProvidedBy = 2131624493;
    public static final int tvRElationShipSupChatsSearch = 2131624647;
    public static final int tvRespond = 2131624505;
    public static final int tvRoomMembersCount = 2131624602;
    /**
     * lnRoomFields, tvRoomName and tvRoomMembersCount take 2131624600 to 2131624602. The run
     * continues through tvTime (2131624605) and tvLastMessage (2131624606) up to rlMessageItem at
     * 2131624610.
     */
    public static final int tvRoomName = 2131624601;
    public static final int tvSearchTag = 2131624502;
    public static final int tvSecurityDialogText = 2131624677;
    public static final int tvSecurityLevel = 2131624701;
    public static final int tvSender = 2131624618;
    public static final int tvShareFacebook = 2131624462;
    public static final int tvShareLinkedin = 2131624466;
    public static final int tvShareLocDataAcuracyGL = 2131624277;
    public static final int tvShareLocDataGL = 2131624276;
    public static final int tvShareTwitter = 2131624464;
    public static final int tvShortDescBig = 2131624477;
    public static final int tvShortDescr = 2131624486;
    public static final int tvShortDescriptionSupChatsSearch = 2131624649;
    public static final int tvSocialLabel = 2131624192;
    public static final int tvState = 2131624512;
    public static final int tvSupFriendsLabelInfo = 2131624207;
    public static final int tvSupProviderName = 2131624496;
    public static final int tvTime = 2131624605;
    public static final int tvTimer = 2131624615;
    public static final int tvTitle = 2131624481;
    public static final int tvTitleBig = 2131624472;
    public static final int tvTyping = 2131624133;
    public static final int tvUsername = 2131624670;
    public static final int tvVenue = 2131624509;
    public static final int tvZIPCode = 2131624517;
    /**
     * The fields ending in _SupFriendDetailedInfoFragment, together with tvContactLabel
     * (2131624539), tvChangeHistoryLabel (2131624552) and one other ll field (2131624542), fill
     * 2131624531 to 2131624574 without a gap. tv_base_info is 2131624533, between tv_name at
     * 2131624532 and tv_type at 2131624534.
     */
    public static final int tv_base_info_SupFriendDetailedInfoFragment = 2131624533;
    public static final int tv_braggingRights_SupFriendDetailedInfoFragment = 2131624536;
    public static final int tv_city_SupFriendDetailedInfoFragment = 2131624549;
    public static final int tv_contact_soldavia_profile_ChangeHistory1_SupFriendDetailedInfoFragment = 2131624556;
    public static final int tv_contact_soldavia_profile_ChangeHistory2_SupFriendDetailedInfoFragment = 2131624561;
    public static final int tv_contact_soldavia_profile_ChangeHistory3_SupFriendDetailedInfoFragment = 2131624566;
    public static final int tv_contact_soldavia_profile_ChangeHistory4_SupFriendDetailedInfoFragment = 2131624571;
    public static final int tv_contact_soldavia_profile_SupFriendDetailedInfoFragment = 2131624545;
    public static final int tv_contact_soldavia_profile_SupFriendNEwFragment = 2131624362;
    public static final int tv_contact_name_and_lastname_ChangeHistory1_SupFriendDetailedInfoFragment = 2131624555;
    public static final int tv_contact_name_and_lastname_ChangeHistory2_SupFriendDetailedInfoFragment = 2131624560;
    public static final int tv_contact_name_and_lastname_ChangeHistory3_SupFriendDetailedInfoFragment = 2131624565;
    public static final int tv_contact_name_and_lastname_ChangeHistory4_SupFriendDetailedInfoFragment = 2131624570;
    public static final int tv_contact_name_and_lastname_SupFriendDetailedInfoFragment = 2131624544;
    public static final int tv_contact_name_and_lastname_SupFriendNEwFragment = 2131624361;
    public static final int tv_country_SupFriendDetailedInfoFragment = 2131624546;
    public static final int tv_date_ChangeHistory1_SupFriendDetailedInfoFragment = 2131624557;
    public static final int tv_date_ChangeHistory2_SupFriendDetailedInfoFragment = 2131624562;
    public static final int tv_date_ChangeHistory3_SupFriendDetailedInfoFragment = 2131624567;
    public static final int tv_date_ChangeHistory4_SupFriendDetailedInfoFragment = 2131624572;
    public static final int tv_description_SupFriendDetailedInfoFragment = 2131624537;
    /**
     * The _FOSS fields run from rl_expand_info_FOSS (2131624328) to iv_arrow_FOSS (2131624340).
     * llContainer_BUTTONS, tvBroadcast_supStore, tvGroups_supStore, tvEvents_supStore and
     * et_cancelSearch fill the remaining slots.
     */
    public static final int tv_info_FOSS = 2131624329;
    public static final int tv_main_contact_phone_SupFriendDetailedInfoFragment = 2131624540;
    public static final int tv_main_email_SupFriendDetailedInfoFragment = 2131624541;
    public static final int tv_name_SupFriendDetailedInfoFragment = 2131624532;
    public static final int tv_nick_ICE = 2131624604;
    public static final int tv_phone_SupFriendDetailedInfoFragment = 2131624538;
    public static final int tv_pop_window_security = 2131624721;
    public static final int tv_state_SupFriendDetailedInfoFragment = 2131624547;
    public static final int tv_streetOne_SupFriendDetailedInfoFragment = 2131624550;
    public static final int tv_streetTwo_SupFriendDetailedInfoFragment = 2131624551;
    public static final int tv_typeSupChatsSearch = 2131624650;
    public static final int tv_type_SupFriendDetailedInfoFragment = 2131624534;
    public static final int tv_webSite_SupFriendDetailedInfoFragment = 2131624535;
    public static final int tv_zipCode_SupFriendDetailedInfoFragment = 2131624548;
    public static final int tvllInfoSupfriend = 2131624307;
    public static final int unknown = 2131623992;
    /**
     * up is 2131623946 and closes the run that begins with home at 2131623940. That run also holds
     * progress_circular, progress_horizontal and split_action_bar.
     */
    public static final int up = 2131623946;
    public static final int upload_file = 2131624779;
    public static final int useLogo = 2131623956;
    public static final int username = 2131624689;
    public static final int vEmoticonsHeaderUnderline = 2131624088;
    public static final int vMoodsHeaderUnderline = 2131624085;
    public static final int vUnderlineHeader = 2131624089;
    public static final int value = 2131624620;
    public static final int vgSignUpForm = 2131624365;
    public static final int view_finder_view = 2131624704;
    public static final int vpFragmentHost = 2131624288;
    public static final int webViewHelpAndFAQ = 2131624278;
    /**
     * The who_ fields are listed as ava, fullname, username, but their values go ava 2131624626,
     * username 2131624627, fullname 2131624628. They sit just above ll_open_user_profile at
     * 2131624625.
     */
    public static final int who_ava_supchat = 2131624626;
    public static final int who_fullname_supchat = 2131624628;
    public static final int who_username_supchat = 2131624627;
    public static final int whole = 2131623961;
    public static final int widget = 2131624723;
    public static final int withText = 2131623984;
    public static final int words = 2131623962;
    /**
     * The last declared field is not the largest. wrap_content is 2131623989, while the maximum,
     * 2131624785, belongs to settings_profile_actions_menu_three_dots_make_new_friends.
     */
    public static final int wrap_content = 2131623989;
}
