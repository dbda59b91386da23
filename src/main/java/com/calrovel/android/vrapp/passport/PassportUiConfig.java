/*
 * Describes an anonymous profile to the passport SDK. Callers reading name, phone, email, token or
 * region must handle null, flags such as isLogin and isVip read false, and getLevel reads 0.
 * Nothing is stored, so the answers never change between calls.
 */
package com.calrovel.android.vrapp.passport;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.calrovel.android.vrapp.R;
import com.iqiyi.passportsdk.host.UserInfo;

import org.velreren.context.QyContext;

/**
 * Every member returns null, false or 0, except getAvatarDrawable, which loads a drawable through
 * the app context.
 */
@Deprecated
public class PassportUiConfig implements UserInfo {
    @Override
    public String getAccountName() {
        return null;
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    @Override
    public Drawable getAvatarDrawable() {
        // The drawable keeps the id the code held, 0x7f080143 (res/values/app_public.xml).
        return ContextCompat.getDrawable(QyContext.getAppContext(), R.drawable.app_default_avatar);
    }

    @Override
    public String getBirthday() {
        return null;
    }

    @Override
    public String getCountry() {
        return null;
    }

    @Override
    public String getEmail() {
        return null;
    }

    @Override
    public String getGender() {
        return null;
    }

    @Override
    public boolean isAdult() {
        return false;
    }

    @Override
    public boolean isAutoRenew() {
        return false;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public boolean isEmailBound() {
        return false;
    }

    @Override
    public String getPhone() {
        return null;
    }

    @Override
    public String getRegion() {
        return null;
    }

    @Override
    public boolean isLogin() {
        // isLogin stays false even though an avatar is supplied, so callers must not treat a
        // non-null avatar as a sign that a user is signed in.
        return false;
    }

    @Override
    public boolean isNewUser() {
        return false;
    }

    @Override
    public boolean isPasswordSet() {
        return false;
    }

    @Override
    public boolean isPhoneBound() {
        return false;
    }

    @Override
    public String getSecret() {
        // Secret and token are both null, so an authenticated request built from this profile has
        // no credential to send.
        return null;
    }

    @Override
    public boolean isSocialBound() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getUserType() {
        return null;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public boolean isVipExpired() {
        return false;
    }
}
