package com.iqiyi.passportsdk.host;

import android.graphics.drawable.Drawable;

/**
 * What the host app says about the look and the options of the passport pages: logo, colours and
 * which profile fields and helps are shown. The host's UserInfo carries it.
 */
public interface User {
    Drawable getLogo();

    Drawable getLogoDrawable();

    String getProtocolColor();

    String getThemeColor();

    boolean isEnabled();

    boolean isSupported();

    boolean isHelpEnabled();

    boolean isSkipPwdEnabled();

    boolean isAvatarVisible();

    boolean isNicknameVisible();

    boolean isGenderVisible();

    boolean isBirthdayVisible();

    boolean isSignVisible();
}
