/*
 * Holds the int IDs that Android resource lookups use to fetch the text of each named string, one
 * public static final int per key and nothing else. A caller passes a constant such as
 * psdk_login_success to an API like Context.getString or Resources.getText, which resolves it
 * against the app's resource table at run time. There is no mutable state and no required call
 * order, since every member is a compile-time constant. All values share the upper half 0x7f10,
 * and each value is larger than the one on the line above it.
 */
package com.iqiyi.psdk.exui;

/**
 * The class is final and its only constructor is private, so it serves purely as a namespace for
 * constants. Each field is a static final int set from a literal, so Java treats it as a constant
 * variable and copies the number into every class that reads it when that class is compiled.
 * Changing a value here therefore has no effect on already-built callers until they are
 * recompiled, and reading a field never loads this class.
 */
public final class R$string {
    /**
     * The first 27 constants, from abc_action_bar_home_description to
     * abc_toolbar_collapse_description, form the unbroken run 0x7f100002 to 0x7f10001c, one apart
     * in name order. A key added here cannot just take the next free number. Its value has to
     * match the entry the resource table holds for that name. Otherwise getString either returns
     * the text of another key or throws Resources.NotFoundException.
     */
    public static final int abc_action_bar_home_description = 0x7f100002;
    public static final int abc_action_bar_up_description = 0x7f100003;
    public static final int abc_action_menu_overflow_description = 0x7f100004;
    public static final int abc_action_mode_done = 0x7f100005;
    public static final int abc_activity_chooser_view_see_all = 0x7f100006;
    public static final int abc_activitychooserview_choose_application = 0x7f100007;
    public static final int abc_capital_off = 0x7f100008;
    public static final int abc_capital_on = 0x7f100009;
    /**
     * The nine abc_menu_*_shortcut_label keys run from alt at 0x7f10000a to sym at 0x7f100012, one
     * apart, and abc_prepend_shortcut_label follows at 0x7f100013. They are independent constants,
     * so code that maps a key name to its label needs one explicit reference per field. Computing
     * an offset from the first field would silently break if a name were added or removed in
     * between.
     */
    public static final int abc_menu_alt_shortcut_label = 0x7f10000a;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10000b;
    public static final int abc_menu_delete_shortcut_label = 0x7f10000c;
    public static final int abc_menu_enter_shortcut_label = 0x7f10000d;
    public static final int abc_menu_function_shortcut_label = 0x7f10000e;
    public static final int abc_menu_meta_shortcut_label = 0x7f10000f;
    public static final int abc_menu_shift_shortcut_label = 0x7f100010;
    public static final int abc_menu_space_shortcut_label = 0x7f100011;
    public static final int abc_menu_sym_shortcut_label = 0x7f100012;
    public static final int abc_prepend_shortcut_label = 0x7f100013;
    /**
     * abc_search_hint (0x7f100014) and the five abc_searchview_description_ keys (clear, query,
     * search, submit, voice at 0x7f100015 to 0x7f100019) are six separate IDs. Using one of them
     * where another is meant still compiles and shows whichever text that key maps to. Only the
     * field name keeps the pairing correct.
     */
    public static final int abc_search_hint = 0x7f100014;
    public static final int abc_searchview_description_clear = 0x7f100015;
    public static final int abc_searchview_description_query = 0x7f100016;
    public static final int abc_searchview_description_search = 0x7f100017;
    public static final int abc_searchview_description_submit = 0x7f100018;
    public static final int abc_searchview_description_voice = 0x7f100019;
    public static final int abc_shareactionprovider_share_with = 0x7f10001a;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10001b;
    public static final int abc_toolbar_collapse_description = 0x7f10001c;
    /**
     * From app_name onward the values stop being one apart. For example, app_name is 0x7f10001e,
     * backpop_layer_slideclose_tips is 0x7f100020, cancel is 0x7f100023 and confirm is 0x7f10005a.
     * Code that walks IDs by adding 1 would reach numbers that none of these fields holds, so
     * every lookup must go through a named field.
     */
    public static final int app_name = 0x7f10001e;
    public static final int backpop_layer_slideclose_tips = 0x7f100020;
    /**
     * cancel (0x7f100023) is a separate ID from psdk_cancel (0x7f1000d8), psdk_btn_cancel
     * (0x7f1000d5), psdk_phone_my_account_cancel (0x7f1001d2) and psdk_log_off_alert_cancel
     * (0x7f100160). Each name resolves on its own. Editing the text behind one of them leaves the
     * others unchanged, and switching a screen from one to another can change what it displays.
     */
    public static final int cancel = 0x7f100023;
    /**
     * confirm (0x7f10005a) sits far from cancel because the values follow name order and many keys
     * fall alphabetically between them. Code that treats the two as a pair must reference both
     * fields by name rather than derive one from the other.
     */
    public static final int confirm = 0x7f10005a;
    /**
     * Like every other field here, is_theme_res_night holds a string resource ID, 0x7f10006b, not
     * a boolean. Only a resource lookup turns it into text. Whatever the caller does with that
     * text depends on the value the resource table supplies for the active configuration.
     */
    public static final int is_theme_res_night = 0x7f10006b;
    /**
     * loading_tint (0x7f10006d) and small_loading_tint (0x7f1002c3) are unrelated numbers despite
     * their similar names, because small_ sorts near the end of the list. Nothing here ties one to
     * the other.
     */
    public static final int loading_tint = 0x7f10006d;
    public static final int message = 0x7f100071;
    /**
     * phone_loading_data_waiting (0x7f100099) and psdk_phone_loading_data_waiting (0x7f1001cb)
     * differ only by their prefix but are distinct IDs. Picking the wrong one compiles without
     * complaint and shows that key's text, so the prefix must match exactly. The same holds for
     * pulltorefresh_fail_network_down (0x7f1002bb) and psdk_pulltorefresh_fail_network_down
     * (0x7f100239).
     */
    public static final int phone_loading_data_waiting = 0x7f100099;
    public static final int player_download_vip_add_video_success = 0x7f10009a;
    /**
     * The block from psdk_account_appleal (0x7f10009c) to psdk_youth_verify_top_tips (0x7f1002ba)
     * runs without gaps, one value per line. For example, psdk_add is 27 entries later and equals
     * 0x7f10009c + 27 = 0x7f1000b7. That regularity comes from name order alone, so code should
     * refer to these keys through their field names. Constant inlining then picks up any new value
     * on recompilation.
     */
    public static final int psdk_account_appleal = 0x7f10009c;
    public static final int psdk_account_as_primary_device = 0x7f10009d;
    public static final int psdk_account_back__scanlogin = 0x7f10009e;
    /**
     * psdk_account_changephone_setfail (0x7f10009f) and psdk_account_changephone_setsuccuss
     * (0x7f1000a0) are an outcome pair. Code that chooses between them on a result has to name
     * both fields, since nothing links one to the other.
     */
    public static final int psdk_account_changephone_setfail = 0x7f10009f;
    public static final int psdk_account_changephone_setsuccuss = 0x7f1000a0;
    public static final int psdk_account_login_record = 0x7f1000a1;
    public static final int psdk_account_logout = 0x7f1000a2;
    public static final int psdk_account_not_register = 0x7f1000a3;
    public static final int psdk_account_phonenumber_change = 0x7f1000a4;
    public static final int psdk_account_phonenumber_hasbind = 0x7f1000a5;
    public static final int psdk_account_phonenumber_modify = 0x7f1000a6;
    public static final int psdk_account_phonenumber_old = 0x7f1000a7;
    public static final int psdk_account_phonenumber_root = 0x7f1000a8;
    public static final int psdk_account_primarydevice_benji = 0x7f1000a9;
    public static final int psdk_account_primarydevice_chg_account = 0x7f1000aa;
    public static final int psdk_account_primarydevice_phone = 0x7f1000ab;
    /**
     * The psdk_account_primarydevice_setsuccuss keys come in a base form and an _edit form, each
     * with a matching ...text key. These are setsuccuss 0x7f1000ac, setsuccuss_edit 0x7f1000ad,
     * setsuccusstext 0x7f1000ae and setsuccusstext_edit 0x7f1000af. Moving a screen between the
     * plain and _edit forms means changing both constants it reads.
     */
    public static final int psdk_account_primarydevice_setsuccuss = 0x7f1000ac;
    public static final int psdk_account_primarydevice_setsuccuss_edit = 0x7f1000ad;
    public static final int psdk_account_primarydevice_setsuccusstext = 0x7f1000ae;
    public static final int psdk_account_primarydevice_setsuccusstext_edit = 0x7f1000af;
    public static final int psdk_account_scanlogin_confirm = 0x7f1000b0;
    public static final int psdk_account_scanlogin_success = 0x7f1000b1;
    public static final int psdk_account_scanlogin_text = 0x7f1000b2;
    public static final int psdk_account_scanlogin_tip = 0x7f1000b3;
    public static final int psdk_account_sms_send = 0x7f1000b4;
    public static final int psdk_account_verify_phone = 0x7f1000b5;
    public static final int psdk_account_verify_qr_login_text = 0x7f1000b6;
    public static final int psdk_add = 0x7f1000b7;
    public static final int psdk_add_trust_device = 0x7f1000b8;
    public static final int psdk_add_verify_device = 0x7f1000b9;
    public static final int psdk_add_verify_device_tips = 0x7f1000ba;
    public static final int psdk_agree = 0x7f1000bb;
    public static final int psdk_app_login_authorization_text = 0x7f1000bc;
    public static final int psdk_areacode_wrong = 0x7f1000bd;
    /**
     * The six psdk_auth_ keys canc, err, exc, finger_failed, ok and package_sign_err take
     * 0x7f1000be to 0x7f1000c3. A caller that turns a result into a message needs an explicit
     * branch to each field. Any result without its own branch gets no text from this class.
     */
    public static final int psdk_auth_canc = 0x7f1000be;
    public static final int psdk_auth_err = 0x7f1000bf;
    public static final int psdk_auth_exc = 0x7f1000c0;
    public static final int psdk_auth_finger_failed = 0x7f1000c1;
    public static final int psdk_auth_ok = 0x7f1000c2;
    public static final int psdk_auth_package_sign_err = 0x7f1000c3;
    public static final int psdk_avatar_upload_auditing = 0x7f1000c4;
    public static final int psdk_bind_info_cancel = 0x7f1000c5;
    public static final int psdk_bind_info_continue = 0x7f1000c6;
    public static final int psdk_bind_info_phone = 0x7f1000c7;
    public static final int psdk_bind_other_phone_num = 0x7f1000c8;
    /**
     * The psdk_bind_phone_number_ keys occupy 0x7f1000c9 to 0x7f1000ce, three of them under the
     * reason_ sub-prefix. They sort between psdk_bind_other_phone_num and
     * psdk_bind_success_dialog_info, so neighbouring values do not imply related screens.
     */
    public static final int psdk_bind_phone_number_get_msg_text = 0x7f1000c9;
    public static final int psdk_bind_phone_number_get_verify_code = 0x7f1000ca;
    public static final int psdk_bind_phone_number_reason_bindphone = 0x7f1000cb;
    public static final int psdk_bind_phone_number_reason_newdevice_verify = 0x7f1000cc;
    public static final int psdk_bind_phone_number_reason_tip = 0x7f1000cd;
    public static final int psdk_bind_phone_number_remain_counter = 0x7f1000ce;
    public static final int psdk_bind_success_dialog_info = 0x7f1000cf;
    /**
     * psdk_bottom_delete and psdk_bottom_delete_text_with_num are two IDs, 0x7f1000d0 and
     * 0x7f1000d1. The select_all and unselect_all text keys follow at 0x7f1000d2 and 0x7f1000d3.
     * Code toggling between select and unselect must swap the whole constant, since the two are
     * separate resources.
     */
    public static final int psdk_bottom_delete = 0x7f1000d0;
    public static final int psdk_bottom_delete_text_with_num = 0x7f1000d1;
    public static final int psdk_bottom_select_all_text = 0x7f1000d2;
    public static final int psdk_bottom_unselect_all_text = 0x7f1000d3;
    /**
     * psdk_btn_OK sorts before psdk_btn_cancel because uppercase letters order before lowercase
     * ones. As a result, 0x7f1000d4 goes to OK and 0x7f1000d5 to cancel, which is the opposite of
     * what a case-insensitive reading of the names would suggest.
     */
    public static final int psdk_btn_OK = 0x7f1000d4;
    public static final int psdk_btn_cancel = 0x7f1000d5;
    public static final int psdk_btn_mobile_login = 0x7f1000d6;
    public static final int psdk_btn_open = 0x7f1000d7;
    public static final int psdk_cancel = 0x7f1000d8;
    public static final int psdk_change_account = 0x7f1000d9;
    public static final int psdk_change_account_success = 0x7f1000da;
    /**
     * The nine psdk_change_info_guide_ keys for qq, self and wx form a three-by-three grid with a
     * base, an _icon and a _nick entry each, running from qq at 0x7f1000df to wx_nick at
     * 0x7f1000e7. Choosing the right one takes both suffixes into account. The icon_title_new and
     * nick_title_new keys just before them are separate again.
     */
    public static final int psdk_change_all_info_guide = 0x7f1000db;
    public static final int psdk_change_icon_info_guide = 0x7f1000dc;
    public static final int psdk_change_info_guide_icon_title_new = 0x7f1000dd;
    public static final int psdk_change_info_guide_nick_title_new = 0x7f1000de;
    public static final int psdk_change_info_guide_qq = 0x7f1000df;
    public static final int psdk_change_info_guide_qq_icon = 0x7f1000e0;
    public static final int psdk_change_info_guide_qq_nick = 0x7f1000e1;
    public static final int psdk_change_info_guide_self = 0x7f1000e2;
    public static final int psdk_change_info_guide_self_icon = 0x7f1000e3;
    public static final int psdk_change_info_guide_self_nick = 0x7f1000e4;
    public static final int psdk_change_info_guide_wx = 0x7f1000e5;
    public static final int psdk_change_info_guide_wx_icon = 0x7f1000e6;
    public static final int psdk_change_info_guide_wx_nick = 0x7f1000e7;
    public static final int psdk_change_info_hello = 0x7f1000e8;
    public static final int psdk_change_nick_info_guide = 0x7f1000e9;
    public static final int psdk_choose_pic_from_camera = 0x7f1000ea;
    public static final int psdk_choose_pic_from_gallery = 0x7f1000eb;
    public static final int psdk_city_from_tips = 0x7f1000ec;
    public static final int psdk_click_upload = 0x7f1000ed;
    public static final int psdk_close = 0x7f1000ee;
    public static final int psdk_complete_info_tips = 0x7f1000ef;
    public static final int psdk_complete_user_info_and_get_vip = 0x7f1000f0;
    public static final int psdk_confirm_logout_finger = 0x7f1000f1;
    public static final int psdk_continue_close = 0x7f1000f2;
    public static final int psdk_default_protocol = 0x7f1000f3;
    /**
     * The three psdk_default_protocol_witi_*_single_front keys (cmcc 0x7f1000f4, ctcc 0x7f1000f5,
     * cucc 0x7f1000f6) parallel psdk_protocol_witi_cmcc, _ctcc and _cucc at 0x7f100236 to
     * 0x7f100238. psdk_default_protocol at 0x7f1000f3 has no suffix. Code selecting by suffix must
     * keep each pair on the same suffix.
     */
    public static final int psdk_default_protocol_witi_cmcc_single_front = 0x7f1000f4;
    public static final int psdk_default_protocol_witi_ctcc_single_front = 0x7f1000f5;
    public static final int psdk_default_protocol_witi_cucc_single_front = 0x7f1000f6;
    public static final int psdk_delete = 0x7f1000f7;
    public static final int psdk_delete_device = 0x7f1000f8;
    public static final int psdk_delete_device_continue = 0x7f1000f9;
    public static final int psdk_delete_device_fail = 0x7f1000fa;
    public static final int psdk_delete_device_success = 0x7f1000fb;
    public static final int psdk_delete_device_warn = 0x7f1000fc;
    public static final int psdk_delete_success = 0x7f1000fd;
    public static final int psdk_device_as_primary_device = 0x7f1000fe;
    public static final int psdk_device_lock = 0x7f1000ff;
    public static final int psdk_device_lock_tips = 0x7f100100;
    /**
     * Within the psdk_edit_info_ keys, female (0x7f100104) and male (0x7f100108) are not adjacent,
     * because edit_again, get_now, ignore and leave sort between them. Any gender-to-label mapping
     * therefore needs both fields named explicitly.
     */
    public static final int psdk_edit_info_birth_and_gender = 0x7f100101;
    public static final int psdk_edit_info_birthday = 0x7f100102;
    public static final int psdk_edit_info_edit_again = 0x7f100103;
    public static final int psdk_edit_info_female = 0x7f100104;
    public static final int psdk_edit_info_get_now = 0x7f100105;
    public static final int psdk_edit_info_ignore = 0x7f100106;
    public static final int psdk_edit_info_leave = 0x7f100107;
    public static final int psdk_edit_info_male = 0x7f100108;
    public static final int psdk_edit_info_nickname = 0x7f100109;
    public static final int psdk_edit_info_sex = 0x7f10010a;
    public static final int psdk_edit_info_sign = 0x7f10010b;
    public static final int psdk_edit_info_success_obtain_vip = 0x7f10010c;
    public static final int psdk_edit_info_uid = 0x7f10010d;
    public static final int psdk_edit_info_zero = 0x7f10010e;
    public static final int psdk_editinfo_change_avatar = 0x7f10010f;
    public static final int psdk_editinfo_cur_process = 0x7f100110;
    public static final int psdk_editinfo_good_name_hint = 0x7f100111;
    public static final int psdk_editinfo_intro_hint = 0x7f100112;
    public static final int psdk_editinfo_point_complete_tips = 0x7f100113;
    public static final int psdk_editinfo_point_cur_process = 0x7f100114;
    public static final int psdk_editinfo_select_city = 0x7f100115;
    public static final int psdk_editinfo_select_province = 0x7f100116;
    public static final int psdk_editinfo_set_intro = 0x7f100117;
    public static final int psdk_editinfo_set_nickname = 0x7f100118;
    public static final int psdk_enter_areacode = 0x7f100119;
    public static final int psdk_enter_correct_phonenum = 0x7f10011a;
    public static final int psdk_enter_phone_or_email = 0x7f10011b;
    /**
     * psdk_finger_auth_ cancel, failed, failed_once_again and success take 0x7f10011c to
     * 0x7f10011f, and psdk_finger_set_ cancel, failed and success take 0x7f100121 to 0x7f100123.
     * psdk_set_finger_success (0x7f10024d) is a different key from psdk_finger_set_success, so the
     * word order in a name selects a different resource.
     */
    public static final int psdk_finger_auth_cancel = 0x7f10011c;
    public static final int psdk_finger_auth_failed = 0x7f10011d;
    public static final int psdk_finger_auth_failed_once_again = 0x7f10011e;
    public static final int psdk_finger_auth_success = 0x7f10011f;
    public static final int psdk_finger_invalid = 0x7f100120;
    public static final int psdk_finger_set_cancel = 0x7f100121;
    public static final int psdk_finger_set_failed = 0x7f100122;
    public static final int psdk_finger_set_success = 0x7f100123;
    public static final int psdk_frequent_operation_tip = 0x7f100124;
    public static final int psdk_frequent_operation_try_later = 0x7f100125;
    public static final int psdk_get_ad_center = 0x7f100126;
    public static final int psdk_get_ad_center_info = 0x7f100127;
    public static final int psdk_get_verify_code_back_tip = 0x7f100128;
    public static final int psdk_half_info_better_nickname = 0x7f100129;
    public static final int psdk_half_info_confirm_default_nickname = 0x7f10012a;
    /**
     * The three cant_set_future keys are spread out by alphabetical order: day at 0x7f10012b,
     * month at 0x7f100130 and year at 0x7f10013a. A date check that reports which part is invalid
     * must map each part to its own field.
     */
    public static final int psdk_half_info_day_cant_set_future = 0x7f10012b;
    public static final int psdk_half_info_edit_hint_text = 0x7f10012c;
    public static final int psdk_half_info_edit_num_count = 0x7f10012d;
    public static final int psdk_half_info_enter_sdcard = 0x7f10012e;
    public static final int psdk_half_info_images_grally = 0x7f10012f;
    public static final int psdk_half_info_month_cant_set_future = 0x7f100130;
    public static final int psdk_half_info_name_already_used = 0x7f100131;
    public static final int psdk_half_info_name_recommend_by_back = 0x7f100132;
    public static final int psdk_half_info_nickname_must_be_legal = 0x7f100133;
    public static final int psdk_half_info_nickname_within_number = 0x7f100134;
    public static final int psdk_half_info_save_failed = 0x7f100135;
    public static final int psdk_half_info_save_success = 0x7f100136;
    public static final int psdk_half_info_select_birth_title = 0x7f100137;
    public static final int psdk_half_info_select_gender_title = 0x7f100138;
    public static final int psdk_half_info_text_default = 0x7f100139;
    public static final int psdk_half_info_year_cant_set_future = 0x7f10013a;
    public static final int psdk_icon_upload_auditing = 0x7f10013b;
    public static final int psdk_iknown = 0x7f10013c;
    /**
     * The psdk_inspect_ keys bind_phone, change_main_device, change_phone and set_main_device each
     * have _level1 and _level2 variants, and the two main_device ones also have _success. A level
     * value chooses a key only through explicit branches on these names.
     */
    public static final int psdk_inspect_bind_phone = 0x7f10013d;
    public static final int psdk_inspect_bind_phone_level1 = 0x7f10013e;
    public static final int psdk_inspect_bind_phone_level2 = 0x7f10013f;
    public static final int psdk_inspect_change_main_device = 0x7f100140;
    public static final int psdk_inspect_change_main_device_level1 = 0x7f100141;
    public static final int psdk_inspect_change_main_device_level2 = 0x7f100142;
    public static final int psdk_inspect_change_main_device_success = 0x7f100143;
    public static final int psdk_inspect_change_phone = 0x7f100144;
    public static final int psdk_inspect_change_phone_level1 = 0x7f100145;
    public static final int psdk_inspect_change_phone_level2 = 0x7f100146;
    public static final int psdk_inspect_enter_email_code = 0x7f100147;
    public static final int psdk_inspect_loading = 0x7f100148;
    /**
     * psdk_inspect_pwd_level0, psdk_inspect_pwd_level12 and psdk_inspect_pwd_level3 (0x7f100149 to
     * 0x7f10014b) are three separate constants. A caller holding a numeric level has to branch to
     * them by name, since the suffix is part of the identifier, not a computed index.
     */
    public static final int psdk_inspect_pwd_level0 = 0x7f100149;
    public static final int psdk_inspect_pwd_level12 = 0x7f10014a;
    public static final int psdk_inspect_pwd_level3 = 0x7f10014b;
    public static final int psdk_inspect_set_main_device = 0x7f10014c;
    public static final int psdk_inspect_set_main_device_level1 = 0x7f10014d;
    public static final int psdk_inspect_set_main_device_level2 = 0x7f10014e;
    public static final int psdk_inspect_set_main_device_success = 0x7f10014f;
    public static final int psdk_interflow_applogin = 0x7f100150;
    public static final int psdk_interflow_other = 0x7f100151;
    public static final int psdk_interflow_title = 0x7f100152;
    public static final int psdk_intro_max = 0x7f100153;
    public static final int psdk_intro_self_tips = 0x7f100154;
    public static final int psdk_intro_self_tips2 = 0x7f100155;
    public static final int psdk_keep_on = 0x7f100156;
    public static final int psdk_last_login = 0x7f100157;
    public static final int psdk_last_visit = 0x7f100158;
    public static final int psdk_lite_enter_phone_or_email_new = 0x7f100159;
    public static final int psdk_lite_enter_pwd_new = 0x7f10015a;
    public static final int psdk_lite_getting = 0x7f10015b;
    public static final int psdk_lite_input_phone = 0x7f10015c;
    public static final int psdk_lite_login_title = 0x7f10015d;
    public static final int psdk_loading_login = 0x7f10015e;
    public static final int psdk_loading_wait = 0x7f10015f;
    /**
     * The six psdk_log_off_ keys (alert_cancel, alert_msg_save, alert_msgnew, l, middle, top) take
     * 0x7f100160 to 0x7f100165. A dialog that uses several of them reads each field separately.
     */
    public static final int psdk_log_off_alert_cancel = 0x7f100160;
    public static final int psdk_log_off_alert_msg_save = 0x7f100161;
    public static final int psdk_log_off_alert_msgnew = 0x7f100162;
    public static final int psdk_log_off_l = 0x7f100163;
    public static final int psdk_log_off_middle = 0x7f100164;
    public static final int psdk_log_off_top = 0x7f100165;
    /**
     * The six psdk_login_authorization_ keys (cancel, newdevice, ok, phoneweb, text, tip) take
     * 0x7f100166 to 0x7f10016b. psdk_app_login_authorization_text at 0x7f1000bc is a separate key
     * with its own ID.
     */
    public static final int psdk_login_authorization_cancel = 0x7f100166;
    public static final int psdk_login_authorization_newdevice = 0x7f100167;
    public static final int psdk_login_authorization_ok = 0x7f100168;
    public static final int psdk_login_authorization_phoneweb = 0x7f100169;
    public static final int psdk_login_authorization_text = 0x7f10016a;
    public static final int psdk_login_authorization_tip = 0x7f10016b;
    public static final int psdk_login_bt_info = 0x7f10016c;
    /**
     * The five psdk_login_by_ keys finger, mobile, pwd, sms and sms_phone occupy 0x7f10016d to
     * 0x7f100171. sms and sms_phone are separate resources, so code that switches between login
     * modes must pick the exact field for each mode.
     */
    public static final int psdk_login_by_finger = 0x7f10016d;
    public static final int psdk_login_by_mobile = 0x7f10016e;
    public static final int psdk_login_by_pwd = 0x7f10016f;
    public static final int psdk_login_by_sms = 0x7f100170;
    public static final int psdk_login_by_sms_phone = 0x7f100171;
    public static final int psdk_login_failed_retry = 0x7f100172;
    public static final int psdk_login_failure = 0x7f100173;
    public static final int psdk_login_more_device_count = 0x7f100174;
    public static final int psdk_login_or_register = 0x7f100175;
    public static final int psdk_login_protect_tips = 0x7f100176;
    public static final int psdk_login_shareplugin_not_installed_tips = 0x7f100177;
    public static final int psdk_login_success = 0x7f100178;
    public static final int psdk_login_with_other_account = 0x7f100179;
    public static final int psdk_login_with_risk = 0x7f10017a;
    public static final int psdk_login_with_risk_tips = 0x7f10017b;
    public static final int psdk_logout = 0x7f10017c;
    public static final int psdk_logout_device_tip = 0x7f10017d;
    public static final int psdk_logout_failed = 0x7f10017e;
    public static final int psdk_logout_finger_success = 0x7f10017f;
    public static final int psdk_logout_relogin = 0x7f100180;
    public static final int psdk_logout_success = 0x7f100181;
    public static final int psdk_logout_tip = 0x7f100182;
    public static final int psdk_master_device_scan_login = 0x7f100183;
    public static final int psdk_member_sign_in_failed = 0x7f100184;
    public static final int psdk_mobile_login_failed = 0x7f100185;
    public static final int psdk_mobile_verify_failed_and_change_way = 0x7f100186;
    public static final int psdk_mobile_verify_failed_and_enter_bind_phone = 0x7f100187;
    public static final int psdk_mobile_verify_failed_and_enter_change_phone = 0x7f100188;
    public static final int psdk_modify_nickname_and_icon_can_publish = 0x7f100189;
    public static final int psdk_modify_phone_num_title = 0x7f10018a;
    /**
     * The psdk_modify_pwd_ group spans 26 keys from apply_confirm at 0x7f10018b to title at
     * 0x7f1001a4. The numbered emailsent_text1 to text3 and tip1 to tip2 keys are consecutive
     * here, but each one still has to be read through its own field.
     */
    public static final int psdk_modify_pwd_apply_confirm = 0x7f10018b;
    public static final int psdk_modify_pwd_apply_fail = 0x7f10018c;
    public static final int psdk_modify_pwd_apply_new = 0x7f10018d;
    public static final int psdk_modify_pwd_apply_notequals = 0x7f10018e;
    public static final int psdk_modify_pwd_apply_pwd_length = 0x7f10018f;
    public static final int psdk_modify_pwd_apply_pwd_level_low_tip = 0x7f100190;
    public static final int psdk_modify_pwd_apply_success = 0x7f100191;
    public static final int psdk_modify_pwd_apply_tip = 0x7f100192;
    public static final int psdk_modify_pwd_email_bind = 0x7f100193;
    public static final int psdk_modify_pwd_email_send = 0x7f100194;
    public static final int psdk_modify_pwd_emailsent_goto = 0x7f100195;
    public static final int psdk_modify_pwd_emailsent_resend = 0x7f100196;
    public static final int psdk_modify_pwd_emailsent_retip = 0x7f100197;
    public static final int psdk_modify_pwd_emailsent_text1 = 0x7f100198;
    public static final int psdk_modify_pwd_emailsent_text2 = 0x7f100199;
    public static final int psdk_modify_pwd_emailsent_text3 = 0x7f10019a;
    public static final int psdk_modify_pwd_emailsent_tip1 = 0x7f10019b;
    public static final int psdk_modify_pwd_emailsent_tip2 = 0x7f10019c;
    public static final int psdk_modify_pwd_entrance_email = 0x7f10019d;
    public static final int psdk_modify_pwd_entrance_email_full = 0x7f10019e;
    public static final int psdk_modify_pwd_entrance_noemail = 0x7f10019f;
    public static final int psdk_modify_pwd_entrance_phone = 0x7f1001a0;
    public static final int psdk_modify_pwd_entrance_phone_full = 0x7f1001a1;
    public static final int psdk_modify_pwd_entrance_text = 0x7f1001a2;
    public static final int psdk_modify_pwd_phone_bind = 0x7f1001a3;
    public static final int psdk_modify_pwd_title = 0x7f1001a4;
    public static final int psdk_multi_account_tips = 0x7f1001a5;
    /**
     * psdk_multieditinfo_exit, exit_n and exit_y are three IDs, 0x7f1001a7 to 0x7f1001a9. A
     * confirm-to-leave dialog built from them needs all three fields, one per piece of text.
     */
    public static final int psdk_multieditinfo_birthday = 0x7f1001a6;
    public static final int psdk_multieditinfo_exit = 0x7f1001a7;
    public static final int psdk_multieditinfo_exit_n = 0x7f1001a8;
    public static final int psdk_multieditinfo_exit_y = 0x7f1001a9;
    public static final int psdk_multieditinfo_gender = 0x7f1001aa;
    public static final int psdk_multieditinfo_import = 0x7f1001ab;
    public static final int psdk_multieditinfo_name_hint = 0x7f1001ac;
    public static final int psdk_need_primary_device_tips = 0x7f1001ad;
    public static final int psdk_net_err = 0x7f1001ae;
    public static final int psdk_new_device_tips = 0x7f1001af;
    public static final int psdk_next = 0x7f1001b0;
    public static final int psdk_nickname_recomend = 0x7f1001b1;
    public static final int psdk_nickname_tips = 0x7f1001b2;
    public static final int psdk_no_longer_remind = 0x7f1001b3;
    public static final int psdk_no_validate_login_fail = 0x7f1001b4;
    public static final int psdk_no_wait = 0x7f1001b5;
    public static final int psdk_not_agree = 0x7f1001b6;
    public static final int psdk_not_select_protocol_info = 0x7f1001b7;
    public static final int psdk_offline = 0x7f1001b8;
    public static final int psdk_offline_benefit = 0x7f1001b9;
    public static final int psdk_offline_leave = 0x7f1001ba;
    public static final int psdk_offline_notify = 0x7f1001bb;
    public static final int psdk_on_key_bind_phone_num = 0x7f1001bc;
    public static final int psdk_on_loading = 0x7f1001bd;
    public static final int psdk_once_login = 0x7f1001be;
    public static final int psdk_one_car_device = 0x7f1001bf;
    public static final int psdk_one_key_verify_phone = 0x7f1001c0;
    public static final int psdk_onlie_device = 0x7f1001c1;
    public static final int psdk_online = 0x7f1001c2;
    public static final int psdk_online_detail = 0x7f1001c3;
    public static final int psdk_online_overlimit_warn = 0x7f1001c4;
    public static final int psdk_open_finger_login_text = 0x7f1001c5;
    public static final int psdk_personal_edit_info = 0x7f1001c6;
    public static final int psdk_phone_email_code_send_success = 0x7f1001c7;
    public static final int psdk_phone_email_register_vcodesuccess = 0x7f1001c8;
    public static final int psdk_phone_loading_data_fail = 0x7f1001c9;
    public static final int psdk_phone_loading_data_not_network = 0x7f1001ca;
    public static final int psdk_phone_loading_data_waiting = 0x7f1001cb;
    /**
     * The psdk_phone_my_account_ group is the largest run here, 76 keys from bind at 0x7f1001cc to
     * vip_festival at 0x7f100217. Its many bind, unbind, not_bind and user_ variants differ only
     * by suffix, so the full field name is what picks the text.
     */
    public static final int psdk_phone_my_account_bind = 0x7f1001cc;
    public static final int psdk_phone_my_account_bind_fail = 0x7f1001cd;
    public static final int psdk_phone_my_account_bind_qq = 0x7f1001ce;
    public static final int psdk_phone_my_account_bind_success = 0x7f1001cf;
    public static final int psdk_phone_my_account_bind_third = 0x7f1001d0;
    public static final int psdk_phone_my_account_bind_wx = 0x7f1001d1;
    public static final int psdk_phone_my_account_cancel = 0x7f1001d2;
    public static final int psdk_phone_my_account_edit_info = 0x7f1001d3;
    public static final int psdk_phone_my_account_email_hint2 = 0x7f1001d4;
    /**
     * failure_pwdwrong3_btn1, _btn2 and _text (0x7f1001d5 to 0x7f1001d7) belong together only by
     * name. A dialog that shows them reads three independent IDs.
     */
    public static final int psdk_phone_my_account_failure_pwdwrong3_btn1 = 0x7f1001d5;
    public static final int psdk_phone_my_account_failure_pwdwrong3_btn2 = 0x7f1001d6;
    public static final int psdk_phone_my_account_failure_pwdwrong3_text = 0x7f1001d7;
    public static final int psdk_phone_my_account_feedback = 0x7f1001d8;
    public static final int psdk_phone_my_account_has_login = 0x7f1001d9;
    public static final int psdk_phone_my_account_help = 0x7f1001da;
    public static final int psdk_phone_my_account_is_save = 0x7f1001db;
    public static final int psdk_phone_my_account_jump = 0x7f1001dc;
    public static final int psdk_phone_my_account_login = 0x7f1001dd;
    public static final int psdk_phone_my_account_login_other_way = 0x7f1001de;
    public static final int psdk_phone_my_account_login_problem_des = 0x7f1001df;
    public static final int psdk_phone_my_account_login_problem_submit = 0x7f1001e0;
    public static final int psdk_phone_my_account_login_problem_title = 0x7f1001e1;
    public static final int psdk_phone_my_account_login_sms = 0x7f1001e2;
    public static final int psdk_phone_my_account_manage = 0x7f1001e3;
    /**
     * psdk_phone_my_account_mustchangepsw and its numbered forms 0, 1 and 3 take 0x7f1001e4 to
     * 0x7f1001e7. Code that chooses by number has to branch to the named fields and cannot append
     * a digit at run time.
     */
    public static final int psdk_phone_my_account_mustchangepsw = 0x7f1001e4;
    public static final int psdk_phone_my_account_mustchangepsw0 = 0x7f1001e5;
    public static final int psdk_phone_my_account_mustchangepsw1 = 0x7f1001e6;
    public static final int psdk_phone_my_account_mustchangepsw3 = 0x7f1001e7;
    public static final int psdk_phone_my_account_new_device_fail = 0x7f1001e8;
    public static final int psdk_phone_my_account_no_sms_tip = 0x7f1001e9;
    public static final int psdk_phone_my_account_not_bind_qq = 0x7f1001ea;
    public static final int psdk_phone_my_account_not_bind_wx = 0x7f1001eb;
    public static final int psdk_phone_my_account_not_save = 0x7f1001ec;
    public static final int psdk_phone_my_account_password_forget = 0x7f1001ed;
    public static final int psdk_phone_my_account_primarydevice_bindbtn = 0x7f1001ee;
    public static final int psdk_phone_my_account_primarydevice_cantset = 0x7f1001ef;
    public static final int psdk_phone_my_account_primarydevice_danger = 0x7f1001f0;
    public static final int psdk_phone_my_account_primarydevice_mustverify = 0x7f1001f1;
    public static final int psdk_phone_my_account_primarydevice_onlybind = 0x7f1001f2;
    public static final int psdk_phone_my_account_primarydevice_phone = 0x7f1001f3;
    public static final int psdk_phone_my_account_problems2 = 0x7f1001f4;
    public static final int psdk_phone_my_account_reg_phone_hint = 0x7f1001f5;
    public static final int psdk_phone_my_account_reg_phone_please_enter_pwd_hint = 0x7f1001f6;
    public static final int psdk_phone_my_account_reg_phone_pwd_hint = 0x7f1001f7;
    public static final int psdk_phone_my_account_reg_phone_pwd_hint2 = 0x7f1001f8;
    public static final int psdk_phone_my_account_reg_phone_pwd_invalid = 0x7f1001f9;
    public static final int psdk_phone_my_account_reg_phone_pwd_strength = 0x7f1001fa;
    public static final int psdk_phone_my_account_reg_phone_pwd_strength2 = 0x7f1001fb;
    public static final int psdk_phone_my_account_reg_phone_pwd_too_short = 0x7f1001fc;
    public static final int psdk_phone_my_account_reg_phone_pwd_top_tip = 0x7f1001fd;
    public static final int psdk_phone_my_account_reg_phone_verify = 0x7f1001fe;
    public static final int psdk_phone_my_account_reg_phone_verify_device = 0x7f1001ff;
    public static final int psdk_phone_my_account_reg_phone_verify_device_no = 0x7f100200;
    public static final int psdk_phone_my_account_reg_success = 0x7f100201;
    public static final int psdk_phone_my_account_save = 0x7f100202;
    public static final int psdk_phone_my_account_setpwd_btn = 0x7f100203;
    /**
     * strenth0 to strenth3 are consecutive, 0x7f100204 to 0x7f100207. Adding a strength of 2 to
     * strenth0 gives 0x7f100206 = strenth2 only because name order happens to line them up, so an
     * explicit switch over the four fields is the form that survives later edits.
     */
    public static final int psdk_phone_my_account_strenth0 = 0x7f100204;
    public static final int psdk_phone_my_account_strenth1 = 0x7f100205;
    public static final int psdk_phone_my_account_strenth2 = 0x7f100206;
    public static final int psdk_phone_my_account_strenth3 = 0x7f100207;
    public static final int psdk_phone_my_account_unbind = 0x7f100208;
    public static final int psdk_phone_my_account_unbind_fail = 0x7f100209;
    public static final int psdk_phone_my_account_unbind_success = 0x7f10020a;
    public static final int psdk_phone_my_account_user_bind_phone = 0x7f10020b;
    public static final int psdk_phone_my_account_user_device = 0x7f10020c;
    public static final int psdk_phone_my_account_user_email = 0x7f10020d;
    public static final int psdk_phone_my_account_user_name = 0x7f10020e;
    public static final int psdk_phone_my_account_user_not_bind = 0x7f10020f;
    public static final int psdk_phone_my_account_user_pwd = 0x7f100210;
    public static final int psdk_phone_my_account_user_set = 0x7f100211;
    public static final int psdk_phone_my_account_vcode_success = 0x7f100212;
    /**
     * The four verify_device_dialog_ keys (choice1, choice2, confirm, title) take 0x7f100213 to
     * 0x7f100216. The confirm and title entries are separate resources from the two choices.
     */
    public static final int psdk_phone_my_account_verify_device_dialog_choice1 = 0x7f100213;
    public static final int psdk_phone_my_account_verify_device_dialog_choice2 = 0x7f100214;
    public static final int psdk_phone_my_account_verify_device_dialog_confirm = 0x7f100215;
    public static final int psdk_phone_my_account_verify_device_dialog_title = 0x7f100216;
    public static final int psdk_phone_my_account_vip_festival = 0x7f100217;
    public static final int psdk_phone_my_setting_account_management = 0x7f100218;
    /**
     * psdk_phone_my_setting_region_mainland (0x7f100219) and _region_taiwan (0x7f10021a) are a
     * pair read by name. Code selecting between them uses one field or the other, with no shared
     * index.
     */
    public static final int psdk_phone_my_setting_region_mainland = 0x7f100219;
    public static final int psdk_phone_my_setting_region_taiwan = 0x7f10021a;
    public static final int psdk_phone_num = 0x7f10021b;
    public static final int psdk_phone_register = 0x7f10021c;
    public static final int psdk_phone_register_common_region = 0x7f10021d;
    public static final int psdk_phone_register_region = 0x7f10021e;
    public static final int psdk_phone_register_success_btn = 0x7f10021f;
    /**
     * psdk_phone_register_success_btn, _msg1 and _msg2 occupy 0x7f10021f to 0x7f100221. A screen
     * showing both messages must reference each of them, because one ID yields one string.
     */
    public static final int psdk_phone_register_success_msg1 = 0x7f100220;
    public static final int psdk_phone_register_success_msg2 = 0x7f100221;
    public static final int psdk_phonelogintitle = 0x7f100222;
    public static final int psdk_please_enter_corrent_name = 0x7f100223;
    public static final int psdk_please_enter_corrent_phone_num = 0x7f100224;
    public static final int psdk_please_enter_corrent_tail_identity = 0x7f100225;
    public static final int psdk_please_upload_pic = 0x7f100226;
    public static final int psdk_please_verify_phone = 0x7f100227;
    public static final int psdk_point_complete_msg = 0x7f100228;
    public static final int psdk_point_dentation_left_btn = 0x7f100229;
    public static final int psdk_point_dentation_msg = 0x7f10022a;
    /**
     * psdk_primary_device, its _change, _is, _is_current and _tips forms, and the
     * psdk_primarydevice_ close_warn, closed and opened keys take 0x7f10022b to 0x7f100232. The
     * prefixes with and without an underscore sort apart from the
     * psdk_phone_my_account_primarydevice_ keys, which lie at 0x7f1001ee to 0x7f1001f3.
     */
    public static final int psdk_primary_device = 0x7f10022b;
    public static final int psdk_primary_device_change = 0x7f10022c;
    public static final int psdk_primary_device_is = 0x7f10022d;
    public static final int psdk_primary_device_is_current = 0x7f10022e;
    public static final int psdk_primary_device_tips = 0x7f10022f;
    public static final int psdk_primarydevice_close_warn = 0x7f100230;
    public static final int psdk_primarydevice_closed = 0x7f100231;
    public static final int psdk_primarydevice_opened = 0x7f100232;
    public static final int psdk_protect_close_failed = 0x7f100233;
    public static final int psdk_protect_close_warn = 0x7f100234;
    public static final int psdk_protect_closed = 0x7f100235;
    public static final int psdk_protocol_witi_cmcc = 0x7f100236;
    public static final int psdk_protocol_witi_ctcc = 0x7f100237;
    public static final int psdk_protocol_witi_cucc = 0x7f100238;
    public static final int psdk_pulltorefresh_fail_network_down = 0x7f100239;
    public static final int psdk_qqsdk_cant_login = 0x7f10023a;
    public static final int psdk_qqweb_login_qq_not_installed_tips = 0x7f10023b;
    public static final int psdk_qqweb_login_tips = 0x7f10023c;
    public static final int psdk_quit = 0x7f10023d;
    public static final int psdk_receive_no = 0x7f10023e;
    public static final int psdk_receive_ok = 0x7f10023f;
    public static final int psdk_register_new_account_dialog_info = 0x7f100240;
    public static final int psdk_relate_account_manage = 0x7f100241;
    public static final int psdk_resend_count = 0x7f100242;
    /**
     * The four psdk_resns_ keys (bd, qq, wb, wx at 0x7f100243 to 0x7f100246) are distinct from the
     * psdk_sns_title_ keys further down. Choosing the wrong family still compiles.
     */
    public static final int psdk_resns_bd = 0x7f100243;
    public static final int psdk_resns_qq = 0x7f100244;
    public static final int psdk_resns_wb = 0x7f100245;
    public static final int psdk_resns_wx = 0x7f100246;
    public static final int psdk_rigister_protocol_send_info = 0x7f100247;
    public static final int psdk_second_qr_login_tips = 0x7f100248;
    public static final int psdk_security_center = 0x7f100249;
    public static final int psdk_security_inspect_error = 0x7f10024a;
    public static final int psdk_send_count_authcode = 0x7f10024b;
    public static final int psdk_set_birth_tips = 0x7f10024c;
    public static final int psdk_set_finger_success = 0x7f10024d;
    public static final int psdk_slide_to_secure_detect = 0x7f10024e;
    public static final int psdk_slide_to_verify = 0x7f10024f;
    /**
     * psdk_sms_bind_phone_number, number2 and number3 (0x7f100251 to 0x7f100253) are three
     * resources. A caller picks one by naming it, and there is no field that takes a number to
     * choose among them.
     */
    public static final int psdk_sms_bind_phone_check_alr = 0x7f100250;
    public static final int psdk_sms_bind_phone_number = 0x7f100251;
    public static final int psdk_sms_bind_phone_number2 = 0x7f100252;
    public static final int psdk_sms_bind_phone_number3 = 0x7f100253;
    public static final int psdk_sms_bind_phone_send_im = 0x7f100254;
    public static final int psdk_sms_btn_other_phone_up = 0x7f100255;
    public static final int psdk_sms_btn_use_up = 0x7f100256;
    public static final int psdk_sms_check_fail_tips = 0x7f100257;
    public static final int psdk_sms_checking_message = 0x7f100258;
    public static final int psdk_sms_checking_message_countdown = 0x7f100259;
    public static final int psdk_sms_choose_tips = 0x7f10025a;
    public static final int psdk_sms_confirm_tips = 0x7f10025b;
    public static final int psdk_sms_end_tips_1 = 0x7f10025c;
    public static final int psdk_sms_iqiyi = 0x7f10025d;
    public static final int psdk_sms_over_limit_tips = 0x7f10025e;
    public static final int psdk_sms_over_reg_tips = 0x7f10025f;
    public static final int psdk_sms_send_elder_model = 0x7f100260;
    public static final int psdk_sms_sended = 0x7f100261;
    /**
     * psdk_sns_login_fail (0x7f100262) and psdk_sns_login_success (0x7f100263) are an outcome
     * pair, and the ten psdk_sns_title_ keys follow at 0x7f100264 to 0x7f10026d. Code that maps a
     * login source to a title must list each field, since adding a source adds a field and an
     * entry in the resource table.
     */
    public static final int psdk_sns_login_fail = 0x7f100262;
    public static final int psdk_sns_login_success = 0x7f100263;
    public static final int psdk_sns_title_apple = 0x7f100264;
    public static final int psdk_sns_title_baidu = 0x7f100265;
    public static final int psdk_sns_title_facebook = 0x7f100266;
    public static final int psdk_sns_title_google = 0x7f100267;
    public static final int psdk_sns_title_huawei = 0x7f100268;
    public static final int psdk_sns_title_qq = 0x7f100269;
    public static final int psdk_sns_title_weibo = 0x7f10026a;
    public static final int psdk_sns_title_weixin = 0x7f10026b;
    public static final int psdk_sns_title_xiaomi = 0x7f10026c;
    public static final int psdk_sns_title_zfb = 0x7f10026d;
    public static final int psdk_sport_merge = 0x7f10026e;
    public static final int psdk_submit = 0x7f10026f;
    public static final int psdk_submit_for_check = 0x7f100270;
    public static final int psdk_sync_info_from_qq = 0x7f100271;
    public static final int psdk_sync_info_from_wx = 0x7f100272;
    public static final int psdk_system_preserve = 0x7f100273;
    public static final int psdk_this_by_account_occupy = 0x7f100274;
    public static final int psdk_tip_my_account_sms_verify = 0x7f100275;
    public static final int psdk_tips_binding = 0x7f100276;
    public static final int psdk_tips_network_fail_and_try = 0x7f100277;
    public static final int psdk_tips_saving = 0x7f100278;
    public static final int psdk_tips_upload_avator_failure = 0x7f100279;
    public static final int psdk_tips_upload_avator_going = 0x7f10027a;
    public static final int psdk_tips_upload_avator_success = 0x7f10027b;
    /**
     * The 14 psdk_title_ keys run from bind_phone_number at 0x7f10027c to verify_phone at
     * 0x7f100289. The eight my_account_ titles among them are separate from the
     * psdk_phone_my_account_ group, whose IDs lie elsewhere.
     */
    public static final int psdk_title_bind_phone_number = 0x7f10027c;
    public static final int psdk_title_change_phone = 0x7f10027d;
    public static final int psdk_title_edit_personal_info = 0x7f10027e;
    public static final int psdk_title_my_account_authorization = 0x7f10027f;
    public static final int psdk_title_my_account_device_grant = 0x7f100280;
    public static final int psdk_title_my_account_mobile_login = 0x7f100281;
    public static final int psdk_title_my_account_pwd_login = 0x7f100282;
    public static final int psdk_title_my_account_relogin = 0x7f100283;
    public static final int psdk_title_my_account_safety_inspection = 0x7f100284;
    public static final int psdk_title_my_account_scan_login = 0x7f100285;
    public static final int psdk_title_not_current_phone = 0x7f100286;
    public static final int psdk_title_setting_pwd = 0x7f100287;
    public static final int psdk_title_tip = 0x7f100288;
    public static final int psdk_title_verify_phone = 0x7f100289;
    public static final int psdk_toast_account_vip_net_failure = 0x7f10028a;
    public static final int psdk_toast_login_passwd_input_missing = 0x7f10028b;
    public static final int psdk_trust_list_title = 0x7f10028c;
    public static final int psdk_try_to_register_new_account = 0x7f10028d;
    public static final int psdk_update_already_per_day_limit = 0x7f10028e;
    public static final int psdk_update_limit_info = 0x7f10028f;
    public static final int psdk_upload_again = 0x7f100290;
    public static final int psdk_use_account_login = 0x7f100291;
    public static final int psdk_use_phone_number_to_register = 0x7f100292;
    public static final int psdk_use_phone_to_register = 0x7f100293;
    public static final int psdk_use_qq_icon = 0x7f100294;
    public static final int psdk_use_wechat_icon = 0x7f100295;
    public static final int psdk_user_lose_efficacy = 0x7f100296;
    /**
     * psdk_verification_phone_choice_btn1 to btn3, choice_confirm and choice_text take 0x7f100297
     * to 0x7f10029b. The setpwd_text0 and setpwd_text1 keys that follow are a separate numbered
     * pair.
     */
    public static final int psdk_verification_phone_choice_btn1 = 0x7f100297;
    public static final int psdk_verification_phone_choice_btn2 = 0x7f100298;
    public static final int psdk_verification_phone_choice_btn3 = 0x7f100299;
    public static final int psdk_verification_phone_choice_confirm = 0x7f10029a;
    public static final int psdk_verification_phone_choice_text = 0x7f10029b;
    public static final int psdk_verification_phone_comple_text1 = 0x7f10029c;
    public static final int psdk_verification_phone_entrance_text = 0x7f10029d;
    public static final int psdk_verification_phone_entrance_title = 0x7f10029e;
    public static final int psdk_verification_phone_setpwd_text0 = 0x7f10029f;
    public static final int psdk_verification_phone_setpwd_text1 = 0x7f1002a0;
    public static final int psdk_verify_finger = 0x7f1002a1;
    public static final int psdk_verify_phone_by_law = 0x7f1002a2;
    public static final int psdk_verify_security_tip_qr = 0x7f1002a3;
    public static final int psdk_verify_security_title = 0x7f1002a4;
    public static final int psdk_verify_with_authcode = 0x7f1002a5;
    public static final int psdk_verify_with_third_type = 0x7f1002a6;
    public static final int psdk_wait_again = 0x7f1002a7;
    public static final int psdk_wbsdk_cant_login = 0x7f1002a8;
    public static final int psdk_wbweb_login_wb_not_installed_tips = 0x7f1002a9;
    public static final int psdk_wechat_cant_login = 0x7f1002aa;
    public static final int psdk_weixin_dialog_msg_no_weixin_app = 0x7f1002ab;
    public static final int psdk_weixin_dialog_msg_weixin_not_support = 0x7f1002ac;
    /**
     * The 14 psdk_youth_ keys occupy 0x7f1002ad to 0x7f1002ba and end the gap-free run. The hint
     * and non-hint forms, such as real_name and real_name_hint, are separate resources, so a field
     * label and its placeholder are read through two constants.
     */
    public static final int psdk_youth_appeal_title = 0x7f1002ad;
    public static final int psdk_youth_enter_phone_hint = 0x7f1002ae;
    public static final int psdk_youth_identity_card_id = 0x7f1002af;
    public static final int psdk_youth_identity_card_id_hint = 0x7f1002b0;
    public static final int psdk_youth_identity_card_id_tail8 = 0x7f1002b1;
    public static final int psdk_youth_identity_card_pic = 0x7f1002b2;
    public static final int psdk_youth_identity_tail_tips = 0x7f1002b3;
    public static final int psdk_youth_identity_verify_title = 0x7f1002b4;
    public static final int psdk_youth_real_name = 0x7f1002b5;
    public static final int psdk_youth_real_name_hint = 0x7f1002b6;
    public static final int psdk_youth_upload_identity_card_tips = 0x7f1002b7;
    public static final int psdk_youth_upload_pic_failed = 0x7f1002b8;
    public static final int psdk_youth_upload_pic_success = 0x7f1002b9;
    public static final int psdk_youth_verify_top_tips = 0x7f1002ba;
    /**
     * After the psdk_ block the values have gaps again: pulltorefresh_fail_network_down is
     * 0x7f1002bb, router_loading_data_failed 0x7f1002be, search_menu_title 0x7f1002c1,
     * small_loading_tint 0x7f1002c3 and status_bar_notification_info_overflow 0x7f1002dc. As at
     * the top of the list, stepping through numbers lands on values that no field here holds.
     */
    public static final int pulltorefresh_fail_network_down = 0x7f1002bb;
    public static final int router_loading_data_failed = 0x7f1002be;
    public static final int search_menu_title = 0x7f1002c1;
    public static final int small_loading_tint = 0x7f1002c3;
    public static final int status_bar_notification_info_overflow = 0x7f1002dc;
    /**
     * title, at 0x7f1002e0, holds the largest value in the class. It is a generic key with its own
     * ID and is unrelated to psdk_title_tip or the other psdk_title_ fields.
     */
    public static final int title = 0x7f1002e0;

    /**
     * Being private, this constructor cannot be called from outside, and nothing in the class
     * calls it, so no instance is ever created. All access goes through the static fields, which
     * the compiler copies into callers as constants.
     */
    private R$string() {
    }
}
