/*
 * Maps symbolic names to the integer IDs of string resources. Callers fetch text by passing one of
 * these fields to a lookup such as Context.getString or Resources.getString. Every field is a
 * public static final int set from a literal, so each is a compile-time constant that javac copies
 * into any class that reads it, and a changed value reaches those callers only when they are
 * recompiled. The values rise strictly in the same order as the field names sort, using
 * case-sensitive character order, and they skip numbers at several points, so no ID can be derived
 * from another by arithmetic. The class holds no state, and its private constructor stops other
 * classes from creating instances.
 */
package org.velreren.android.video.ui.account;

/**
 * Declared final with only static members, so it cannot be subclassed and serves purely as a
 * namespace: callers write R$string.psdk_login_success and hand that int to a resource lookup.
 * Because the fields are constant variables, they can also be case labels in a switch over an ID,
 * and since every value is distinct such a switch never fails with duplicate labels.
 */
public final class R$string {
  /**
   * The values here run from 2131755010 up to 2131755744, which is 15727903 below
   * Integer.MAX_VALUE (2147483647), so every ID is a positive int. A Resources lookup given an ID
   * missing from the loaded resource table throws Resources.NotFoundException instead of returning
   * null.
   */
  public static final int abc_action_bar_home_description = 2131755010;
  
  public static final int abc_action_bar_up_description = 2131755011;
  
  public static final int abc_action_menu_overflow_description = 2131755012;
  
  public static final int abc_action_mode_done = 2131755013;
  
  public static final int abc_activity_chooser_view_see_all = 2131755014;
  
  public static final int abc_activitychooserview_choose_application = 2131755015;
  
  /**
   * abc_capital_off (2131755016) and abc_capital_on (2131755017) are adjacent but separate
   * entries. If a caller uses one name in place of the other, the wrong text is shown, and the
   * compiler cannot catch this because both are plain ints.
   */
  public static final int abc_capital_off = 2131755016;
  
  public static final int abc_capital_on = 2131755017;
  
  public static final int abc_menu_alt_shortcut_label = 2131755018;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131755019;
  
  public static final int abc_menu_delete_shortcut_label = 2131755020;
  
  public static final int abc_menu_enter_shortcut_label = 2131755021;
  
  public static final int abc_menu_function_shortcut_label = 2131755022;
  
  public static final int abc_menu_meta_shortcut_label = 2131755023;
  
  public static final int abc_menu_shift_shortcut_label = 2131755024;
  
  public static final int abc_menu_space_shortcut_label = 2131755025;
  
  public static final int abc_menu_sym_shortcut_label = 2131755026;
  
  public static final int abc_prepend_shortcut_label = 2131755027;
  
  public static final int abc_search_hint = 2131755028;
  
  public static final int abc_searchview_description_clear = 2131755029;
  
  public static final int abc_searchview_description_query = 2131755030;
  
  public static final int abc_searchview_description_search = 2131755031;
  
  public static final int abc_searchview_description_submit = 2131755032;
  
  public static final int abc_searchview_description_voice = 2131755033;
  
  public static final int abc_shareactionprovider_share_with = 2131755034;
  
  public static final int abc_shareactionprovider_share_with_application = 2131755035;
  
  /**
   * This value, 2131755036, is followed by app_name at 2131755038, so 2131755037 has no name in
   * this class. Code that steps through IDs by adding one would reach a value this class does not
   * define.
   */
  public static final int abc_toolbar_collapse_description = 2131755036;
  
  public static final int app_name = 2131755038;
  
  public static final int backpop_layer_slideclose_tips = 2131755040;
  
  /**
   * cancel (2131755043) and the next field, confirm (2131755098), are 55 apart. Only the name,
   * never a neighbouring value, identifies an entry.
   */
  public static final int cancel = 2131755043;
  
  public static final int confirm = 2131755098;
  
  /**
   * Although the name reads like a flag, this field has the same type as every other here: an int
   * string ID. Whatever it holds comes back as text from getString, and any yes-or-no meaning
   * depends on how the caller reads that text.
   */
  public static final int is_theme_res_night = 2131755115;
  
  public static final int loading_tint = 2131755117;
  
  public static final int message = 2131755121;
  
  /**
   * phone_loading_data_waiting (2131755161) and psdk_phone_loading_data_waiting (2131755467) are
   * two distinct IDs even though the names match after the prefix. Their texts or translations can
   * differ, and editing one resource leaves the other unchanged.
   */
  public static final int phone_loading_data_waiting = 2131755161;
  
  public static final int player_download_vip_add_video_success = 2131755162;
  
  public static final int psdk_account_appleal = 2131755164;
  
  public static final int psdk_account_as_primary_device = 2131755165;
  
  /**
   * The double underscore is part of the field name, so every caller must spell it exactly this
   * way. A single-underscore spelling does not compile, because no field with that name exists
   * here.
   */
  public static final int psdk_account_back__scanlogin = 2131755166;
  
  public static final int psdk_account_changephone_setfail = 2131755167;
  
  public static final int psdk_account_changephone_setsuccuss = 2131755168;
  
  public static final int psdk_account_login_record = 2131755169;
  
  public static final int psdk_account_logout = 2131755170;
  
  public static final int psdk_account_not_register = 2131755171;
  
  /**
   * The value jumps from 2131755171 to this 2131755178, a gap of seven with no names in between.
   */
  public static final int psdk_account_primarydevice_chg_account = 2131755178;
  
  public static final int psdk_account_scanlogin_confirm = 2131755184;
  
  public static final int psdk_account_scanlogin_success = 2131755185;
  
  public static final int psdk_account_scanlogin_text = 2131755186;
  
  public static final int psdk_account_scanlogin_tip = 2131755187;
  
  public static final int psdk_account_sms_send = 2131755188;
  
  public static final int psdk_account_verify_phone = 2131755189;
  
  public static final int psdk_account_verify_qr_login_text = 2131755190;
  
  public static final int psdk_add = 2131755191;
  
  public static final int psdk_add_trust_device = 2131755192;
  
  public static final int psdk_agree = 2131755195;
  
  public static final int psdk_app_login_authorization_text = 2131755196;
  
  public static final int psdk_areacode_wrong = 2131755197;
  
  public static final int psdk_auth_canc = 2131755198;
  
  public static final int psdk_auth_err = 2131755199;
  
  public static final int psdk_auth_exc = 2131755200;
  
  public static final int psdk_auth_finger_failed = 2131755201;
  
  public static final int psdk_auth_ok = 2131755202;
  
  public static final int psdk_auth_package_sign_err = 2131755203;
  
  public static final int psdk_avatar_upload_auditing = 2131755204;
  
  public static final int psdk_bind_info_cancel = 2131755205;
  
  public static final int psdk_bind_info_continue = 2131755206;
  
  public static final int psdk_bind_info_phone = 2131755207;
  
  public static final int psdk_bind_other_phone_num = 2131755208;
  
  public static final int psdk_bind_phone_number_get_msg_text = 2131755209;
  
  public static final int psdk_bind_phone_number_get_verify_code = 2131755210;
  
  public static final int psdk_bind_phone_number_reason_bindphone = 2131755211;
  
  public static final int psdk_bind_phone_number_reason_newdevice_verify = 2131755212;
  
  public static final int psdk_bind_phone_number_reason_tip = 2131755213;
  
  public static final int psdk_bind_phone_number_remain_counter = 2131755214;
  
  public static final int psdk_bind_success_dialog_info = 2131755215;
  
  public static final int psdk_bottom_delete = 2131755216;
  
  public static final int psdk_bottom_delete_text_with_num = 2131755217;
  
  public static final int psdk_bottom_select_all_text = 2131755218;
  
  public static final int psdk_bottom_unselect_all_text = 2131755219;
  
  /**
   * psdk_btn_OK (2131755220) comes before psdk_btn_cancel (2131755221) because uppercase O (code
   * 79) sorts before lowercase c (code 99). The values follow that case-sensitive order, not a
   * case-insensitive alphabetical one.
   */
  public static final int psdk_btn_OK = 2131755220;
  
  public static final int psdk_btn_cancel = 2131755221;
  
  public static final int psdk_btn_mobile_login = 2131755222;
  
  public static final int psdk_btn_open = 2131755223;
  
  /**
   * There are three separate cancel IDs: cancel at 2131755043, psdk_btn_cancel at 2131755221 and
   * psdk_cancel here at 2131755224. Swapping one for another in a caller can change the text
   * shown, even where the words happen to match in one language.
   */
  public static final int psdk_cancel = 2131755224;
  
  public static final int psdk_change_account = 2131755225;
  
  public static final int psdk_change_account_success = 2131755226;
  
  /**
   * The value jumps from 2131755226 to 2131755244, a gap of 18 with no names in between.
   */
  public static final int psdk_city_from_tips = 2131755244;
  
  public static final int psdk_close = 2131755246;
  
  public static final int psdk_complete_info_tips = 2131755247;
  
  public static final int psdk_confirm_logout_finger = 2131755249;
  
  public static final int psdk_default_protocol = 2131755251;
  
  /**
   * The three psdk_default_protocol_witi entries take consecutive values, 2131755252 to
   * 2131755254. They are a different set from the psdk_protocol_witi entries further down, which
   * have their own IDs.
   */
  public static final int psdk_default_protocol_witi_cmcc_single_front = 2131755252;
  
  public static final int psdk_default_protocol_witi_ctcc_single_front = 2131755253;
  
  public static final int psdk_default_protocol_witi_cucc_single_front = 2131755254;
  
  /**
   * The value jumps from 2131755254 to 2131755261, so the IDs 2131755255 to 2131755260 have no
   * name here.
   */
  public static final int psdk_delete_success = 2131755261;
  
  public static final int psdk_device_as_primary_device = 2131755262;
  
  public static final int psdk_device_lock = 2131755263;
  
  public static final int psdk_device_lock_tips = 2131755264;
  
  public static final int psdk_editinfo_change_avatar = 2131755279;
  
  public static final int psdk_editinfo_cur_process = 2131755280;
  
  public static final int psdk_editinfo_point_complete_tips = 2131755283;
  
  public static final int psdk_editinfo_point_cur_process = 2131755284;
  
  public static final int psdk_editinfo_set_intro = 2131755287;
  
  public static final int psdk_editinfo_set_nickname = 2131755288;
  
  public static final int psdk_enter_areacode = 2131755289;
  
  public static final int psdk_enter_correct_phonenum = 2131755290;
  
  public static final int psdk_enter_phone_or_email = 2131755291;
  
  public static final int psdk_finger_auth_cancel = 2131755292;
  
  public static final int psdk_finger_auth_failed = 2131755293;
  
  public static final int psdk_finger_auth_failed_once_again = 2131755294;
  
  public static final int psdk_finger_auth_success = 2131755295;
  
  public static final int psdk_finger_invalid = 2131755296;
  
  public static final int psdk_finger_set_cancel = 2131755297;
  
  public static final int psdk_finger_set_failed = 2131755298;
  
  public static final int psdk_finger_set_success = 2131755299;
  
  public static final int psdk_frequent_operation_tip = 2131755300;
  
  public static final int psdk_frequent_operation_try_later = 2131755301;
  
  public static final int psdk_get_ad_center = 2131755302;
  
  public static final int psdk_get_ad_center_info = 2131755303;
  
  public static final int psdk_get_verify_code_back_tip = 2131755304;
  
  /**
   * The value jumps from 2131755304 to 2131755323, a gap of 19.
   */
  public static final int psdk_icon_upload_auditing = 2131755323;
  
  public static final int psdk_iknown = 2131755324;
  
  public static final int psdk_inspect_bind_phone = 2131755325;
  
  public static final int psdk_inspect_bind_phone_level1 = 2131755326;
  
  public static final int psdk_inspect_bind_phone_level2 = 2131755327;
  
  public static final int psdk_inspect_change_main_device = 2131755328;
  
  public static final int psdk_inspect_change_main_device_level1 = 2131755329;
  
  public static final int psdk_inspect_change_main_device_level2 = 2131755330;
  
  public static final int psdk_inspect_change_main_device_success = 2131755331;
  
  public static final int psdk_inspect_change_phone = 2131755332;
  
  public static final int psdk_inspect_change_phone_level1 = 2131755333;
  
  public static final int psdk_inspect_change_phone_level2 = 2131755334;
  
  public static final int psdk_inspect_enter_email_code = 2131755335;
  
  public static final int psdk_inspect_loading = 2131755336;
  
  /**
   * The psdk_inspect_pwd_level entries use the suffixes 0, 12 and 3 on three consecutive IDs,
   * 2131755337 to 2131755339, so a suffix is not an offset. For example, psdk_inspect_pwd_level0
   * plus 2 gives 2131755339, which is the level3 entry, and no entry here is named level2.
   */
  public static final int psdk_inspect_pwd_level0 = 2131755337;
  
  public static final int psdk_inspect_pwd_level12 = 2131755338;
  
  public static final int psdk_inspect_pwd_level3 = 2131755339;
  
  public static final int psdk_inspect_set_main_device = 2131755340;
  
  public static final int psdk_inspect_set_main_device_level1 = 2131755341;
  
  public static final int psdk_inspect_set_main_device_level2 = 2131755342;
  
  public static final int psdk_inspect_set_main_device_success = 2131755343;
  
  public static final int psdk_interflow_applogin = 2131755344;
  
  public static final int psdk_interflow_other = 2131755345;
  
  public static final int psdk_interflow_title = 2131755346;
  
  public static final int psdk_intro_self_tips = 2131755348;
  
  public static final int psdk_intro_self_tips2 = 2131755349;
  
  /**
   * The value jumps from 2131755349 to 2131755353.
   */
  public static final int psdk_lite_enter_phone_or_email_new = 2131755353;
  
  public static final int psdk_lite_enter_pwd_new = 2131755354;
  
  public static final int psdk_lite_getting = 2131755355;
  
  public static final int psdk_lite_input_phone = 2131755356;
  
  public static final int psdk_lite_login_title = 2131755357;
  
  public static final int psdk_loading_login = 2131755358;
  
  public static final int psdk_loading_wait = 2131755359;
  
  public static final int psdk_log_off_alert_cancel = 2131755360;
  
  public static final int psdk_log_off_alert_msg_save = 2131755361;
  
  public static final int psdk_log_off_alert_msgnew = 2131755362;
  
  public static final int psdk_log_off_l = 2131755363;
  
  public static final int psdk_log_off_middle = 2131755364;
  
  public static final int psdk_log_off_top = 2131755365;
  
  public static final int psdk_login_authorization_cancel = 2131755366;
  
  public static final int psdk_login_authorization_newdevice = 2131755367;
  
  public static final int psdk_login_authorization_ok = 2131755368;
  
  public static final int psdk_login_authorization_phoneweb = 2131755369;
  
  public static final int psdk_login_authorization_text = 2131755370;
  
  public static final int psdk_login_authorization_tip = 2131755371;
  
  public static final int psdk_login_bt_info = 2131755372;
  
  public static final int psdk_login_by_finger = 2131755373;
  
  public static final int psdk_login_by_mobile = 2131755374;
  
  public static final int psdk_login_by_pwd = 2131755375;
  
  public static final int psdk_login_by_sms = 2131755376;
  
  public static final int psdk_login_by_sms_phone = 2131755377;
  
  public static final int psdk_login_failed_retry = 2131755378;
  
  public static final int psdk_login_failure = 2131755379;
  
  public static final int psdk_login_more_device_count = 2131755380;
  
  public static final int psdk_login_or_register = 2131755381;
  
  public static final int psdk_login_protect_tips = 2131755382;
  
  public static final int psdk_login_shareplugin_not_installed_tips = 2131755383;
  
  public static final int psdk_login_success = 2131755384;
  
  public static final int psdk_login_with_other_account = 2131755385;
  
  public static final int psdk_login_with_risk = 2131755386;
  
  public static final int psdk_login_with_risk_tips = 2131755387;
  
  public static final int psdk_logout = 2131755388;
  
  /**
   * The value jumps from psdk_logout at 2131755388 to 2131755391 here, so 2131755389 and
   * 2131755390 have no name in this class.
   */
  public static final int psdk_logout_finger_success = 2131755391;
  
  public static final int psdk_logout_relogin = 2131755392;
  
  public static final int psdk_master_device_scan_login = 2131755395;
  
  public static final int psdk_member_sign_in_failed = 2131755396;
  
  public static final int psdk_mobile_login_failed = 2131755397;
  
  public static final int psdk_mobile_verify_failed_and_change_way = 2131755398;
  
  public static final int psdk_mobile_verify_failed_and_enter_bind_phone = 2131755399;
  
  public static final int psdk_mobile_verify_failed_and_enter_change_phone = 2131755400;
  
  public static final int psdk_modify_nickname_and_icon_can_publish = 2131755401;
  
  public static final int psdk_modify_phone_num_title = 2131755402;
  
  public static final int psdk_modify_pwd_apply_confirm = 2131755403;
  
  public static final int psdk_modify_pwd_apply_fail = 2131755404;
  
  public static final int psdk_modify_pwd_apply_new = 2131755405;
  
  public static final int psdk_modify_pwd_apply_notequals = 2131755406;
  
  public static final int psdk_modify_pwd_apply_pwd_length = 2131755407;
  
  public static final int psdk_modify_pwd_apply_pwd_level_low_tip = 2131755408;
  
  public static final int psdk_modify_pwd_apply_success = 2131755409;
  
  public static final int psdk_modify_pwd_apply_tip = 2131755410;
  
  public static final int psdk_modify_pwd_email_bind = 2131755411;
  
  public static final int psdk_modify_pwd_email_send = 2131755412;
  
  public static final int psdk_modify_pwd_emailsent_goto = 2131755413;
  
  public static final int psdk_modify_pwd_emailsent_resend = 2131755414;
  
  public static final int psdk_modify_pwd_emailsent_retip = 2131755415;
  
  public static final int psdk_modify_pwd_emailsent_text1 = 2131755416;
  
  public static final int psdk_modify_pwd_emailsent_text2 = 2131755417;
  
  public static final int psdk_modify_pwd_emailsent_text3 = 2131755418;
  
  public static final int psdk_modify_pwd_emailsent_tip1 = 2131755419;
  
  public static final int psdk_modify_pwd_emailsent_tip2 = 2131755420;
  
  public static final int psdk_modify_pwd_entrance_email = 2131755421;
  
  public static final int psdk_modify_pwd_entrance_email_full = 2131755422;
  
  public static final int psdk_modify_pwd_entrance_noemail = 2131755423;
  
  public static final int psdk_modify_pwd_entrance_phone = 2131755424;
  
  public static final int psdk_modify_pwd_entrance_phone_full = 2131755425;
  
  public static final int psdk_modify_pwd_entrance_text = 2131755426;
  
  public static final int psdk_modify_pwd_phone_bind = 2131755427;
  
  public static final int psdk_modify_pwd_title = 2131755428;
  
  public static final int psdk_multi_account_tips = 2131755429;
  
  public static final int psdk_multieditinfo_exit_n = 2131755432;
  
  public static final int psdk_multieditinfo_exit_y = 2131755433;
  
  public static final int psdk_need_primary_device_tips = 2131755437;
  
  public static final int psdk_net_err = 2131755438;
  
  public static final int psdk_new_device_tips = 2131755439;
  
  /**
   * The name is spelled recomend, and callers must use that exact spelling. Its value, 2131755441,
   * follows 2131755439, leaving 2131755440 unnamed.
   */
  public static final int psdk_nickname_recomend = 2131755441;
  
  public static final int psdk_nickname_tips = 2131755442;
  
  public static final int psdk_no_longer_remind = 2131755443;
  
  public static final int psdk_no_validate_login_fail = 2131755444;
  
  public static final int psdk_no_wait = 2131755445;
  
  public static final int psdk_not_agree = 2131755446;
  
  public static final int psdk_not_select_protocol_info = 2131755447;
  
  public static final int psdk_offline_benefit = 2131755449;
  
  public static final int psdk_offline_leave = 2131755450;
  
  public static final int psdk_offline_notify = 2131755451;
  
  public static final int psdk_on_key_bind_phone_num = 2131755452;
  
  public static final int psdk_on_loading = 2131755453;
  
  public static final int psdk_once_login = 2131755454;
  
  public static final int psdk_one_key_verify_phone = 2131755456;
  
  public static final int psdk_onlie_device = 2131755457;
  
  public static final int psdk_open_finger_login_text = 2131755461;
  
  public static final int psdk_personal_edit_info = 2131755462;
  
  public static final int psdk_phone_email_code_send_success = 2131755463;
  
  public static final int psdk_phone_email_register_vcodesuccess = 2131755464;
  
  public static final int psdk_phone_loading_data_fail = 2131755465;
  
  public static final int psdk_phone_loading_data_not_network = 2131755466;
  
  public static final int psdk_phone_loading_data_waiting = 2131755467;
  
  public static final int psdk_phone_my_account_bind = 2131755468;
  
  public static final int psdk_phone_my_account_bind_fail = 2131755469;
  
  public static final int psdk_phone_my_account_bind_qq = 2131755470;
  
  public static final int psdk_phone_my_account_bind_success = 2131755471;
  
  public static final int psdk_phone_my_account_bind_third = 2131755472;
  
  public static final int psdk_phone_my_account_bind_wx = 2131755473;
  
  public static final int psdk_phone_my_account_cancel = 2131755474;
  
  public static final int psdk_phone_my_account_edit_info = 2131755475;
  
  public static final int psdk_phone_my_account_email_hint2 = 2131755476;
  
  public static final int psdk_phone_my_account_failure_pwdwrong3_btn1 = 2131755477;
  
  public static final int psdk_phone_my_account_failure_pwdwrong3_btn2 = 2131755478;
  
  public static final int psdk_phone_my_account_failure_pwdwrong3_text = 2131755479;
  
  public static final int psdk_phone_my_account_feedback = 2131755480;
  
  public static final int psdk_phone_my_account_has_login = 2131755481;
  
  public static final int psdk_phone_my_account_help = 2131755482;
  
  public static final int psdk_phone_my_account_is_save = 2131755483;
  
  public static final int psdk_phone_my_account_jump = 2131755484;
  
  public static final int psdk_phone_my_account_login = 2131755485;
  
  public static final int psdk_phone_my_account_login_other_way = 2131755486;
  
  public static final int psdk_phone_my_account_login_problem_des = 2131755487;
  
  public static final int psdk_phone_my_account_login_problem_submit = 2131755488;
  
  public static final int psdk_phone_my_account_login_problem_title = 2131755489;
  
  public static final int psdk_phone_my_account_login_sms = 2131755490;
  
  public static final int psdk_phone_my_account_manage = 2131755491;
  
  /**
   * The mustchangepsw entries have the suffixes none, 0, 1 and 3 on consecutive values 2131755492
   * to 2131755495. As a worked case, mustchangepsw0 (2131755493) plus 3 gives 2131755496, which is
   * psdk_phone_my_account_new_device_fail, not mustchangepsw3 (2131755495). Any mapping from a
   * number to one of these IDs therefore has to name each field.
   */
  public static final int psdk_phone_my_account_mustchangepsw = 2131755492;
  
  public static final int psdk_phone_my_account_mustchangepsw0 = 2131755493;
  
  public static final int psdk_phone_my_account_mustchangepsw1 = 2131755494;
  
  public static final int psdk_phone_my_account_mustchangepsw3 = 2131755495;
  
  public static final int psdk_phone_my_account_new_device_fail = 2131755496;
  
  public static final int psdk_phone_my_account_no_sms_tip = 2131755497;
  
  public static final int psdk_phone_my_account_not_bind_qq = 2131755498;
  
  public static final int psdk_phone_my_account_not_bind_wx = 2131755499;
  
  public static final int psdk_phone_my_account_not_save = 2131755500;
  
  public static final int psdk_phone_my_account_password_forget = 2131755501;
  
  /**
   * The value jumps from 2131755501 to 2131755505, so three IDs in between are unnamed here.
   */
  public static final int psdk_phone_my_account_primarydevice_mustverify = 2131755505;
  
  public static final int psdk_phone_my_account_primarydevice_phone = 2131755507;
  
  public static final int psdk_phone_my_account_problems2 = 2131755508;
  
  public static final int psdk_phone_my_account_reg_phone_hint = 2131755509;
  
  public static final int psdk_phone_my_account_reg_phone_please_enter_pwd_hint = 2131755510;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_hint = 2131755511;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_hint2 = 2131755512;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_invalid = 2131755513;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_strength = 2131755514;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_strength2 = 2131755515;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_too_short = 2131755516;
  
  public static final int psdk_phone_my_account_reg_phone_pwd_top_tip = 2131755517;
  
  public static final int psdk_phone_my_account_reg_phone_verify = 2131755518;
  
  public static final int psdk_phone_my_account_reg_phone_verify_device = 2131755519;
  
  public static final int psdk_phone_my_account_reg_phone_verify_device_no = 2131755520;
  
  public static final int psdk_phone_my_account_reg_success = 2131755521;
  
  public static final int psdk_phone_my_account_save = 2131755522;
  
  public static final int psdk_phone_my_account_setpwd_btn = 2131755523;
  
  /**
   * The strenth0 to strenth3 entries (the spelling is as written) hold consecutive values
   * 2131755524 to 2131755527. Picking one by adding a level to strenth0 works only while they stay
   * consecutive, and nothing in this class guarantees that.
   */
  public static final int psdk_phone_my_account_strenth0 = 2131755524;
  
  public static final int psdk_phone_my_account_strenth1 = 2131755525;
  
  public static final int psdk_phone_my_account_strenth2 = 2131755526;
  
  public static final int psdk_phone_my_account_strenth3 = 2131755527;
  
  public static final int psdk_phone_my_account_unbind = 2131755528;
  
  public static final int psdk_phone_my_account_unbind_fail = 2131755529;
  
  public static final int psdk_phone_my_account_unbind_success = 2131755530;
  
  public static final int psdk_phone_my_account_user_bind_phone = 2131755531;
  
  public static final int psdk_phone_my_account_user_device = 2131755532;
  
  public static final int psdk_phone_my_account_user_email = 2131755533;
  
  public static final int psdk_phone_my_account_user_name = 2131755534;
  
  public static final int psdk_phone_my_account_user_not_bind = 2131755535;
  
  public static final int psdk_phone_my_account_user_pwd = 2131755536;
  
  public static final int psdk_phone_my_account_user_set = 2131755537;
  
  public static final int psdk_phone_my_account_vcode_success = 2131755538;
  
  public static final int psdk_phone_my_account_verify_device_dialog_choice1 = 2131755539;
  
  public static final int psdk_phone_my_account_verify_device_dialog_choice2 = 2131755540;
  
  public static final int psdk_phone_my_account_verify_device_dialog_confirm = 2131755541;
  
  public static final int psdk_phone_my_account_verify_device_dialog_title = 2131755542;
  
  public static final int psdk_phone_my_account_vip_festival = 2131755543;
  
  public static final int psdk_phone_my_setting_account_management = 2131755544;
  
  public static final int psdk_phone_my_setting_region_mainland = 2131755545;
  
  public static final int psdk_phone_my_setting_region_taiwan = 2131755546;
  
  public static final int psdk_phone_register = 2131755548;
  
  public static final int psdk_phone_register_common_region = 2131755549;
  
  public static final int psdk_phone_register_region = 2131755550;
  
  public static final int psdk_phone_register_success_btn = 2131755551;
  
  public static final int psdk_phone_register_success_msg1 = 2131755552;
  
  public static final int psdk_phone_register_success_msg2 = 2131755553;
  
  public static final int psdk_phonelogintitle = 2131755554;
  
  public static final int psdk_please_verify_phone = 2131755559;
  
  public static final int psdk_primary_device = 2131755563;
  
  public static final int psdk_primary_device_change = 2131755564;
  
  public static final int psdk_primary_device_is = 2131755565;
  
  public static final int psdk_primary_device_is_current = 2131755566;
  
  public static final int psdk_primary_device_tips = 2131755567;
  
  /**
   * The three psdk_protocol_witi entries take consecutive values 2131755574 to 2131755576. They
   * are separate resources from the psdk_default_protocol_witi entries at 2131755252 to
   * 2131755254.
   */
  public static final int psdk_protocol_witi_cmcc = 2131755574;
  
  public static final int psdk_protocol_witi_ctcc = 2131755575;
  
  public static final int psdk_protocol_witi_cucc = 2131755576;
  
  public static final int psdk_pulltorefresh_fail_network_down = 2131755577;
  
  public static final int psdk_qqsdk_cant_login = 2131755578;
  
  public static final int psdk_qqweb_login_qq_not_installed_tips = 2131755579;
  
  public static final int psdk_qqweb_login_tips = 2131755580;
  
  public static final int psdk_quit = 2131755581;
  
  public static final int psdk_receive_no = 2131755582;
  
  public static final int psdk_receive_ok = 2131755583;
  
  public static final int psdk_register_new_account_dialog_info = 2131755584;
  
  public static final int psdk_resend_count = 2131755586;
  
  /**
   * The four psdk_resns entries take consecutive values 2131755587 to 2131755590. A name with a
   * different suffix from these four has no field and will not compile.
   */
  public static final int psdk_resns_bd = 2131755587;
  
  public static final int psdk_resns_qq = 2131755588;
  
  public static final int psdk_resns_wb = 2131755589;
  
  public static final int psdk_resns_wx = 2131755590;
  
  public static final int psdk_rigister_protocol_send_info = 2131755591;
  
  public static final int psdk_second_qr_login_tips = 2131755592;
  
  public static final int psdk_security_center = 2131755593;
  
  public static final int psdk_security_inspect_error = 2131755594;
  
  public static final int psdk_send_count_authcode = 2131755595;
  
  public static final int psdk_set_birth_tips = 2131755596;
  
  public static final int psdk_set_finger_success = 2131755597;
  
  public static final int psdk_slide_to_secure_detect = 2131755598;
  
  public static final int psdk_slide_to_verify = 2131755599;
  
  public static final int psdk_sms_bind_phone_check_alr = 2131755600;
  
  public static final int psdk_sms_bind_phone_number = 2131755601;
  
  public static final int psdk_sms_bind_phone_number2 = 2131755602;
  
  public static final int psdk_sms_bind_phone_number3 = 2131755603;
  
  public static final int psdk_sms_bind_phone_send_im = 2131755604;
  
  public static final int psdk_sms_btn_other_phone_up = 2131755605;
  
  public static final int psdk_sms_btn_use_up = 2131755606;
  
  public static final int psdk_sms_check_fail_tips = 2131755607;
  
  public static final int psdk_sms_checking_message = 2131755608;
  
  public static final int psdk_sms_checking_message_countdown = 2131755609;
  
  public static final int psdk_sms_choose_tips = 2131755610;
  
  public static final int psdk_sms_confirm_tips = 2131755611;
  
  public static final int psdk_sms_end_tips_1 = 2131755612;
  
  public static final int psdk_sms_iqiyi = 2131755613;
  
  public static final int psdk_sms_over_limit_tips = 2131755614;
  
  public static final int psdk_sms_over_reg_tips = 2131755615;
  
  public static final int psdk_sms_send_elder_model = 2131755616;
  
  public static final int psdk_sms_sended = 2131755617;
  
  public static final int psdk_sns_login_fail = 2131755618;
  
  public static final int psdk_sns_login_success = 2131755619;
  
  /**
   * The psdk_sns_title entries occupy ten consecutive values, 2131755620 to 2131755629. Each one
   * still has to be referenced by its own name, for the same reason given for the strenth entries.
   */
  public static final int psdk_sns_title_apple = 2131755620;
  
  public static final int psdk_sns_title_baidu = 2131755621;
  
  public static final int psdk_sns_title_facebook = 2131755622;
  
  public static final int psdk_sns_title_google = 2131755623;
  
  public static final int psdk_sns_title_huawei = 2131755624;
  
  public static final int psdk_sns_title_qq = 2131755625;
  
  public static final int psdk_sns_title_weibo = 2131755626;
  
  public static final int psdk_sns_title_weixin = 2131755627;
  
  public static final int psdk_sns_title_xiaomi = 2131755628;
  
  public static final int psdk_sns_title_zfb = 2131755629;
  
  public static final int psdk_sport_merge = 2131755630;
  
  /**
   * The value jumps from 2131755630 to 2131755633.
   */
  public static final int psdk_sync_info_from_qq = 2131755633;
  
  public static final int psdk_sync_info_from_wx = 2131755634;
  
  public static final int psdk_system_preserve = 2131755635;
  
  public static final int psdk_this_by_account_occupy = 2131755636;
  
  public static final int psdk_tip_my_account_sms_verify = 2131755637;
  
  public static final int psdk_tips_binding = 2131755638;
  
  public static final int psdk_tips_network_fail_and_try = 2131755639;
  
  public static final int psdk_tips_saving = 2131755640;
  
  public static final int psdk_tips_upload_avator_failure = 2131755641;
  
  public static final int psdk_tips_upload_avator_going = 2131755642;
  
  public static final int psdk_tips_upload_avator_success = 2131755643;
  
  public static final int psdk_title_bind_phone_number = 2131755644;
  
  public static final int psdk_title_change_phone = 2131755645;
  
  public static final int psdk_title_edit_personal_info = 2131755646;
  
  public static final int psdk_title_my_account_authorization = 2131755647;
  
  public static final int psdk_title_my_account_device_grant = 2131755648;
  
  public static final int psdk_title_my_account_mobile_login = 2131755649;
  
  public static final int psdk_title_my_account_pwd_login = 2131755650;
  
  public static final int psdk_title_my_account_relogin = 2131755651;
  
  public static final int psdk_title_my_account_safety_inspection = 2131755652;
  
  public static final int psdk_title_my_account_scan_login = 2131755653;
  
  public static final int psdk_title_not_current_phone = 2131755654;
  
  public static final int psdk_title_setting_pwd = 2131755655;
  
  public static final int psdk_title_tip = 2131755656;
  
  public static final int psdk_title_verify_phone = 2131755657;
  
  public static final int psdk_toast_account_vip_net_failure = 2131755658;
  
  public static final int psdk_toast_login_passwd_input_missing = 2131755659;
  
  /**
   * The value jumps from 2131755659 to 2131755661, then again to 2131755665 at
   * psdk_use_account_login.
   */
  public static final int psdk_try_to_register_new_account = 2131755661;
  
  public static final int psdk_use_account_login = 2131755665;
  
  public static final int psdk_use_phone_number_to_register = 2131755666;
  
  public static final int psdk_use_phone_to_register = 2131755667;
  
  public static final int psdk_user_lose_efficacy = 2131755670;
  
  public static final int psdk_verification_phone_choice_btn1 = 2131755671;
  
  public static final int psdk_verification_phone_choice_btn2 = 2131755672;
  
  public static final int psdk_verification_phone_choice_btn3 = 2131755673;
  
  public static final int psdk_verification_phone_choice_confirm = 2131755674;
  
  public static final int psdk_verification_phone_choice_text = 2131755675;
  
  public static final int psdk_verification_phone_comple_text1 = 2131755676;
  
  public static final int psdk_verification_phone_entrance_text = 2131755677;
  
  public static final int psdk_verification_phone_entrance_title = 2131755678;
  
  public static final int psdk_verification_phone_setpwd_text0 = 2131755679;
  
  public static final int psdk_verification_phone_setpwd_text1 = 2131755680;
  
  public static final int psdk_verify_finger = 2131755681;
  
  public static final int psdk_verify_phone_by_law = 2131755682;
  
  public static final int psdk_verify_security_tip_qr = 2131755683;
  
  public static final int psdk_verify_security_title = 2131755684;
  
  public static final int psdk_verify_with_authcode = 2131755685;
  
  public static final int psdk_verify_with_third_type = 2131755686;
  
  public static final int psdk_wait_again = 2131755687;
  
  public static final int psdk_wbsdk_cant_login = 2131755688;
  
  public static final int psdk_wbweb_login_wb_not_installed_tips = 2131755689;
  
  public static final int psdk_wechat_cant_login = 2131755690;
  
  public static final int psdk_weixin_dialog_msg_no_weixin_app = 2131755691;
  
  public static final int psdk_weixin_dialog_msg_weixin_not_support = 2131755692;
  
  public static final int psdk_youth_appeal_title = 2131755693;
  
  /**
   * The value jumps from 2131755693 to 2131755700, leaving six values with no name in this class.
   */
  public static final int psdk_youth_identity_verify_title = 2131755700;
  
  public static final int psdk_youth_upload_pic_failed = 2131755704;
  
  public static final int psdk_youth_upload_pic_success = 2131755705;
  
  /**
   * pulltorefresh_fail_network_down (2131755707) and psdk_pulltorefresh_fail_network_down
   * (2131755577) are different IDs, so callers that use one do not pick up edits made to the
   * other's text.
   */
  public static final int pulltorefresh_fail_network_down = 2131755707;
  
  public static final int router_loading_data_failed = 2131755710;
  
  public static final int search_menu_title = 2131755713;
  
  public static final int small_loading_tint = 2131755715;
  
  /**
   * This value is 25 above small_loading_tint (2131755715), the widest gap near the end of the
   * list.
   */
  public static final int status_bar_notification_info_overflow = 2131755740;
  
  /**
   * This is the last field and holds the largest value, 2131755744. As with every other entry, the
   * value shows where the name sorts, not how many entries come before it.
   */
  public static final int title = 2131755744;
  
  /**
   * With no other constructor, this private one stops instances being created from outside the
   * class, and no member needs an instance because all of them are static.
   */
  private R$string() {}
}
