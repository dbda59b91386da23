package com.iqiyi.passportsdk.utils;

/**
 * The optional step of a fresh login: exchanging the new authcookie for the sports x-auth cookie
 * before the login is committed. Off unless the host turns it on.
 */
public class FeatureFlags {

    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
