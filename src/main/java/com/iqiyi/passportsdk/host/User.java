package com.iqiyi.passportsdk.host;

import android.graphics.drawable.Drawable;

/**
 * What the host app says about the look and the options of the passport pages: logo, colours and
 * which profile fields and helps are shown. The host's UserInfo carries it; a host that says
 * nothing gets the theme's colours, no logo, no help entries and every profile field shown.
 */
public interface User {
    default Drawable getLogo() {
        return null;
    }

    default Drawable getLogoDrawable() {
        return getLogo();
    }

    default String getProtocolColor() {
        return null;
    }

    default String getThemeColor() {
        return null;
    }

    default boolean isEnabled() {
        return true;
    }

    default boolean isSupported() {
        return false;
    }

    default boolean isHelpEnabled() {
        return false;
    }

    /**
     * Whether the password login pages show their forget-password entry.
     */
    default boolean isForgetPwdEnabled() {
        return true;
    }

    default boolean isSkipPwdEnabled() {
        return false;
    }

    default boolean isAvatarVisible() {
        return true;
    }

    default boolean isNicknameVisible() {
        return true;
    }

    default boolean isGenderVisible() {
        return true;
    }

    default boolean isBirthdayVisible() {
        return true;
    }

    default boolean isSignVisible() {
        return true;
    }

    /** The account page offers logging out. */
    default boolean isLogoutEnabled() {
        return true;
    }

    /** The account page shows the email row (where the region uses email). */
    default boolean isEmailEnabled() {
        return true;
    }

    /** The account page shows the personalised-ads switch. */
    default boolean isShowGetAdSetting() {
        return true;
    }
}
