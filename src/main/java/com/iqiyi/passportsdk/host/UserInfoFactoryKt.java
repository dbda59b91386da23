/*
 * Static helpers that take a PassportOperations but never read it, so null is accepted. The theme
 * factories return a new ColorTheme, DarkTransparentTheme or DarkColorTheme on each call, and the
 * flag helpers return fixed values.
 */
package com.iqiyi.passportsdk.host;

import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.DarkColorTheme;
import com.iqiyi.passportsdk.theme.DarkTransparentTheme;

public final class UserInfoFactoryKt {

    public static ColorTheme createLightTheme(PassportApi.PassportOperations passportOperations) {
        return new ColorTheme();
    }

    public static ColorTheme createTransparentTheme(PassportApi.PassportOperations passportOperations) {
        return new DarkTransparentTheme();
    }

    public static ColorTheme createDarkTheme(PassportApi.PassportOperations passportOperations) {
        return new DarkColorTheme();
    }

    /**
     * Always true, as is isSafeMode; isFeatureDisabled and isLegacyMode always return false.
     */
    public static boolean isAutoLoginAllowed(PassportApi.PassportOperations passportOperations) {
        return true;
    }

    public static boolean isFeatureDisabled(PassportApi.PassportOperations passportOperations) {
        return false;
    }

    public static boolean isLegacyMode(PassportApi.PassportOperations passportOperations) {
        return false;
    }

    public static boolean isSafeMode(PassportApi.PassportOperations passportOperations) {
        return true;
    }
}
