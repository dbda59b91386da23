/*
 * Saves and reads login-related values through shared-preference helpers. The two login keys are
 * stored as PassportPrefs' last region code and name. The last login way goes in the default
 * preference store, and the login intent and authorizing app go in the passport SDK store. Each
 * setter writes under a fixed key that its matching getter reads back, and the getters return an
 * empty string when nothing was saved.
 */
package com.iqiyi.psdk.base.util;

import com.iqiyi.psdk.base.db.SpHelper;
import com.velreren.baselib.utils.StrUtils;

/**
 *
 * 这个类中是大多是用于登录作用
 */
public class LoginPrefs {

    public static void setLoginKeyA(String keyA) {
        PassportPrefs.setLastRegionCode(keyA);
    }

    public static void setLoginKeyB(String keyB) {
        PassportPrefs.setLastRegionName(keyB);
    }

    public static void setLastLoginWay(String lastLoginWay) {
        SpHelper.putStringFrom("LAST_LOGIN_WAY", lastLoginWay,
                             "default_sharePreference");
    }

    /**
     * 是否是上次登录的登录方式
     * @return
     */
    public static boolean isSupportedLastLoginWay() {
        // Reads the stored way; an empty value, which is the default when nothing was saved,
        // counts as unsupported.
        String loginWayStr = getLastLoginWay();

        if (StringUtils.isEmpty(loginWayStr))
            return false;

        try {
            // Only the ten listed codes return true. For example "29" passes, "6" falls through to
            // false, and a non-numeric value such as "abc" is caught and also gives false.
            int loginWayInt = Integer.parseInt(loginWayStr);
            if (1 == loginWayInt || 4 == loginWayInt
                    || 2 == loginWayInt || 29 == loginWayInt
                    || 30 == loginWayInt || 5 == loginWayInt
                    || 22 == loginWayInt
                    || 28 == loginWayInt
                    || 32 == loginWayInt
                    || 3 == loginWayInt)
                return true;
        } catch (NumberFormatException e) {
            // 非数字的登录方式视为不支持
        }
        return false;
    }

    /**
     * 获取登录方式,用于控制属于那种登录方式的逻辑
     * @return
     */
    public static String getLastLoginWay(){
        return SpHelper.getStringFrom("LAST_LOGIN_WAY", "",
                "default_sharePreference");
    }

    /**
     * 设置跳转登录的意图
     * @param intent 跳转登录的意图
     */
    public static void setIntentToLogin(String intent) {
        SpHelper.putStringFrom("PSDK_INTENT_TO_LOGIN", intent,
                        "com.iqiyi.passportsdk.SharedPreferences");
    }

    // 获取跳转登录的意图
    public static String getIntentToLogin() {
        return SpHelper.getStringFrom("PSDK_INTENT_TO_LOGIN",
                "", "com.iqiyi.passportsdk.SharedPreferences");
    }

    /**
     * 保存第三方授权登录跳转的意图
     * @param authApp
     */
    public static void setLastLoginAuthApp(String authApp){
        // An empty authApp is ignored, so the app saved earlier stays in place.
        if(!StrUtils.isEmpty(authApp)){
            SpHelper.putStringFrom("LAST_LOGIN_AUTH_APP", authApp,
                    "com.iqiyi.passportsdk.SharedPreferences");
        }
    }

    public static String getLoginKeyA() {
        return PassportPrefs.getLastRegionCode();
    }

    public static String getLoginKeyB() {
        return PassportPrefs.getLastRegionName();
    }

}
