/*
 * Extends User with profile getters, every string and int one deprecated, an avatar Drawable and
 * boolean flags for login, VIP and renewal state, account bindings and verification. Only method
 * signatures are declared, so each implementation decides where the values come from.
 */
package com.iqiyi.passportsdk.host;

import android.graphics.drawable.Drawable;

public interface UserInfo extends User {
    /**
     * Being deprecated does not make these getters optional: every implementation must still
     * provide them.
     */
    @Deprecated
    String getAccountName();

    @Deprecated
    String getAvatarUrl();

    @Deprecated
    String getBirthday();

    @Deprecated
    String getCountry();

    @Deprecated
    String getEmail();

    @Deprecated
    String getGender();

    @Deprecated
    int getLevel();

    @Deprecated
    String getNickname();

    @Deprecated
    String getPhone();

    @Deprecated
    String getRegion();

    @Deprecated
    String getSecret();

    @Deprecated
    String getToken();

    @Deprecated
    String getUserType();

    Drawable getAvatarDrawable();

    boolean isAdult();

    boolean isAutoRenew();

    boolean isEmailBound();

    boolean isLogin();

    boolean isNewUser();

    boolean isPasswordSet();

    boolean isPhoneBound();

    boolean isSocialBound();

    boolean isVerified();

    boolean isVip();

    boolean isVipExpired();
}
