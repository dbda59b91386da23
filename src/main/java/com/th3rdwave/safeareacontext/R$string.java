/*
 * Holds int constants that name string resources for this package. Each is a fixed ID that Android
 * resource lookups such as Context.getString or Resources.getText take in place of the text
 * itself. The class has only static final fields and a private constructor, so it carries no state
 * and callers read the constants directly. Each field is a compile-time constant, so code that
 * uses one gets the value inlined when compiled, and changing a value here without recompiling
 * those callers leaves them with the old ID.
 */
package com.th3rdwave.safeareacontext;

/**
 * Declared final with static members only, it acts as a namespace of IDs. The fields are sorted by
 * name, and the IDs rise in that same order.
 */
public final class R$string {
  /**
   * The abc_ entries run without gaps from …02 through …1c, but treat each ID as opaque: look it
   * up by field name rather than adding an offset to a neighbour's value.
   */
  public static final int abc_action_bar_home_description = 0x7f100002;
  public static final int abc_action_bar_up_description = 0x7f100003;
  public static final int abc_action_menu_overflow_description = 0x7f100004;
  public static final int abc_action_mode_done = 0x7f100005;
  public static final int abc_activity_chooser_view_see_all = 0x7f100006;
  public static final int abc_activitychooserview_choose_application = 0x7f100007;
  public static final int abc_capital_off = 0x7f100008;
  public static final int abc_capital_on = 0x7f100009;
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
  public static final int abc_search_hint = 0x7f100014;
  public static final int abc_searchview_description_clear = 0x7f100015;
  public static final int abc_searchview_description_query = 0x7f100016;
  public static final int abc_searchview_description_search = 0x7f100017;
  public static final int abc_searchview_description_submit = 0x7f100018;
  public static final int abc_searchview_description_voice = 0x7f100019;
  public static final int abc_shareactionprovider_share_with = 0x7f10001a;
  public static final int abc_shareactionprovider_share_with_application = 0x7f10001b;
  public static final int abc_toolbar_collapse_description = 0x7f10001c;
  public static final int alert_description = 0x7f10001d;
  /**
   * The IDs skip values here (…1d, then …22), so the set is not contiguous. Any loop or range
   * check over these constants would hit values that no field names.
   */
  public static final int button_description = 0x7f100022;
  /**
   * The catalyst_ entries form one unbroken run, from …24 to …40, with one ID per field.
   */
  public static final int catalyst_change_bundle_location = 0x7f100024;
  public static final int catalyst_copy_button = 0x7f100025;
  public static final int catalyst_debug = 0x7f100026;
  public static final int catalyst_debug_chrome = 0x7f100027;
  public static final int catalyst_debug_chrome_stop = 0x7f100028;
  public static final int catalyst_debug_connecting = 0x7f100029;
  public static final int catalyst_debug_error = 0x7f10002a;
  public static final int catalyst_debug_open = 0x7f10002b;
  public static final int catalyst_debug_stop = 0x7f10002c;
  public static final int catalyst_devtools_open = 0x7f10002d;
  public static final int catalyst_dismiss_button = 0x7f10002e;
  public static final int catalyst_heap_capture = 0x7f10002f;
  public static final int catalyst_hot_reloading = 0x7f100030;
  public static final int catalyst_hot_reloading_auto_disable = 0x7f100031;
  public static final int catalyst_hot_reloading_auto_enable = 0x7f100032;
  public static final int catalyst_hot_reloading_stop = 0x7f100033;
  public static final int catalyst_inspector = 0x7f100034;
  public static final int catalyst_loading_from_url = 0x7f100035;
  public static final int catalyst_open_flipper_error = 0x7f100036;
  public static final int catalyst_perf_monitor = 0x7f100037;
  public static final int catalyst_perf_monitor_stop = 0x7f100038;
  public static final int catalyst_reload = 0x7f100039;
  public static final int catalyst_reload_button = 0x7f10003a;
  public static final int catalyst_reload_error = 0x7f10003b;
  public static final int catalyst_report_button = 0x7f10003c;
  public static final int catalyst_sample_profiler_disable = 0x7f10003d;
  public static final int catalyst_sample_profiler_enable = 0x7f10003e;
  public static final int catalyst_settings = 0x7f10003f;
  public static final int catalyst_settings_title = 0x7f100040;
  public static final int combobox_description = 0x7f100047;
  public static final int header_description = 0x7f100066;
  public static final int image_description = 0x7f100069;
  public static final int imagebutton_description = 0x7f10006a;
  public static final int link_description = 0x7f10006c;
  public static final int menu_description = 0x7f10006e;
  public static final int menubar_description = 0x7f10006f;
  public static final int menuitem_description = 0x7f100070;
  /**
   * Between progressbar_description and radiogroup_description the ID jumps from …9b to …2bc,
   * another gap with no field in this class.
   */
  public static final int progressbar_description = 0x7f10009b;
  public static final int radiogroup_description = 0x7f1002bc;
  public static final int rn_tab_description = 0x7f1002bd;
  public static final int scrollbar_description = 0x7f1002bf;
  public static final int search_description = 0x7f1002c0;
  public static final int search_menu_title = 0x7f1002c1;
  public static final int spinbutton_description = 0x7f1002c4;
  /**
   * The six state_ entries are consecutive (…d6 to …db), yet code should still refer to each by
   * its field and never derive one from another by arithmetic.
   */
  public static final int state_busy_description = 0x7f1002d6;
  public static final int state_collapsed_description = 0x7f1002d7;
  public static final int state_expanded_description = 0x7f1002d8;
  public static final int state_mixed_description = 0x7f1002d9;
  public static final int state_off_description = 0x7f1002da;
  public static final int state_on_description = 0x7f1002db;
  public static final int status_bar_notification_info_overflow = 0x7f1002dc;
  public static final int summary_description = 0x7f1002dd;
  public static final int tablist_description = 0x7f1002de;
  public static final int timer_description = 0x7f1002df;
  public static final int toolbar_description = 0x7f1002e2;

  /**
   * The private constructor blocks instances. Nothing in the class calls it, so the class is used
   * only through its static fields.
   */
  private R$string() {
    // Prevent instantiation
  }
}
