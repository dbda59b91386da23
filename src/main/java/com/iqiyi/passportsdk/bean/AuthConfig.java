/*
 * Keeps one shared set of third-party login switches, which parseThirdLogin replaces as a whole
 * and the static queries read. Each login way holds a DialogConfig, and parseThirdLogin and every
 * query go through current(), so they all work on the same instance. Until a reply is parsed,
 * every way is enabled with showType 0 and an empty tip. The QQ and Weibo queries count the way as
 * offered when either its SDK switch or its web switch is on.
 */
package com.iqiyi.passportsdk.bean;

import org.json.JSONObject;

/**
 * The server's switches for the third-party login ways (the "thirdlogin" part of the switch
 * config): per way, whether it is offered and the tip shown instead of starting it.
 */
public class AuthConfig {

    /**
     * What to do when a login way is chosen: showType 1 shows tip as a toast, 2 as a dialog; any
     * other value lets the login go on.
     */
    public static class DialogConfig {
        public boolean enabled = true;
        public int showType;
        public String tip;
        public String wxOnlyTip;
        public String appOnlyTip;
        public String message;
        public int type;

        /**
         * A null json, which is what optJSONObject gives for a missing key, returns the defaults:
         * enabled, showType 0, null strings.
         */
        static DialogConfig parse(JSONObject json) {
            DialogConfig config = new DialogConfig();
            if (json != null) {
                // Only the value 1 enables the way, and a missing "switch" counts as 1. For
                // example, "switch": 0 or "switch": 2 both disable it.
                config.enabled = json.optInt("switch", 1) == 1;
                config.showType = json.optInt("show_type");
                // type and message copy showType and tip, so code that reads either name sees the
                // same value.
                config.type = config.showType;
                // optString gives "" for an absent key, so tip and the two other tips are never
                // null once a JSON object was parsed.
                config.tip = json.optString("tip");
                config.message = config.tip;
                config.wxOnlyTip = json.optString("wx_only_tip");
                config.appOnlyTip = json.optString("app_only_tip");
            }
            return config;
        }
    }

    public DialogConfig qqSdk = new DialogConfig();
    public DialogConfig qqWeb = new DialogConfig();
    public DialogConfig weiboSdk = new DialogConfig();
    public DialogConfig weiboWeb = new DialogConfig();
    public DialogConfig wechat = new DialogConfig();
    public DialogConfig baidu = new DialogConfig();
    public DialogConfig sms = new DialogConfig();
    public DialogConfig oneKey = new DialogConfig();
    public DialogConfig dialogConfig = new DialogConfig();

    private static final AuthConfig INSTANCE = new AuthConfig();

    public static AuthConfig getInstance() {
        return INSTANCE;
    }

    private static AuthConfig current() {
        return INSTANCE;
    }

    /**
     * A null reply leaves the earlier switches in place. Otherwise all nine entries are replaced,
     * so a way that this reply leaves out goes back to enabled even if an earlier reply had
     * switched it off.
     */
    public static void parseThirdLogin(JSONObject json) {
        if (json == null) {
            return;
        }
        AuthConfig config = current();
        config.qqSdk = DialogConfig.parse(json.optJSONObject("qq_sdk"));
        config.qqWeb = DialogConfig.parse(json.optJSONObject("qq_web"));
        config.weiboSdk = DialogConfig.parse(json.optJSONObject("weibo_sdk"));
        config.weiboWeb = DialogConfig.parse(json.optJSONObject("weibo_web"));
        config.wechat = DialogConfig.parse(json.optJSONObject("wechat"));
        config.baidu = DialogConfig.parse(json.optJSONObject("baidu"));
        config.sms = DialogConfig.parse(json.optJSONObject("sms"));
        config.oneKey = DialogConfig.parse(json.optJSONObject("one_key"));
        config.dialogConfig = DialogConfig.parse(json.optJSONObject("dialog"));
    }

    public static boolean isQqSdkEnabled() {
        return current().qqSdk.enabled;
    }

    public static boolean isQqWebEnabled() {
        return current().qqWeb.enabled;
    }

    /**
     * For example, with qq_sdk "switch": 0 and qq_web absent, the result is true because the web
     * entry defaults to enabled.
     */
    public static boolean isQqEnabled() {
        return isQqSdkEnabled() || isQqWebEnabled();
    }

    public static boolean isWeiboSdkEnabled() {
        return current().weiboSdk.enabled;
    }

    public static boolean isWeiboWebEnabled() {
        return current().weiboWeb.enabled;
    }

    public static boolean isWeiboConfigured() {
        return isWeiboSdkEnabled() || isWeiboWebEnabled();
    }

    public static boolean isWechatConfigured() {
        return current().wechat.enabled;
    }

    public static boolean isBaiduConfigured() {
        return current().baidu.enabled;
    }

    public static boolean isSmsConfigured() {
        return current().sms.enabled;
    }

    public static boolean isOneKeyConfigured() {
        return current().oneKey.enabled;
    }
}
