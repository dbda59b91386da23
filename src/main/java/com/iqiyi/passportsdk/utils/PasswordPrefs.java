package com.iqiyi.passportsdk.utils;

/**
 * Whether the password fields show their text. One flag for every password page: a choice made
 * on one page holds on the next while the app runs.
 */
public class PasswordPrefs {
    private static volatile boolean showPassword;

    public static boolean isShowPassword() {
        return showPassword;
    }

    public static void setShowPassword(boolean show) {
        showPassword = show;
    }
}
