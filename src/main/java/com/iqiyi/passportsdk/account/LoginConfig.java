package com.iqiyi.passportsdk.account;

import android.content.Context;

import java.io.Serializable;

/**
 * The login switches (which login ways are on) that the module bus hands out through
 * {@code PassportApi.queryLoginConfig} and the host through {@code host.PassportApi.getLoginConfig}.
 * Callers that read single switches add them here. Every way is on until the host turns it off.
 */
public class LoginConfig implements Serializable {

    public boolean phoneLoginEnabled = true;
    public boolean weiboLoginEnabled = true;
    public boolean phoneVerifyEnabled = true;
    public boolean oneKeyDisabled;
    public boolean qqDisabled;
    public boolean appLoginDisabled;
    public boolean wechatDisabled;
    /**
     * The host's answer whether one-key login (and the ways gated with it) can run on this device.
     */
    public boolean oneKeyAvailable = true;
    /**
     * The host's answer whether Weibo login can run on this device.
     */
    public boolean weiboAvailable = true;

    public boolean isPhoneLoginEnabled() {
        return phoneLoginEnabled;
    }

    public boolean isWeiboLoginEnabled() {
        return weiboLoginEnabled;
    }

    public boolean isPhoneVerifyEnabled() {
        return phoneVerifyEnabled;
    }

    public boolean isOneKeyDisabled() {
        return oneKeyDisabled;
    }

    public boolean isQqDisabled() {
        return qqDisabled;
    }

    public boolean isAppLoginDisabled() {
        return appLoginDisabled;
    }

    public boolean isWechatDisabled() {
        return wechatDisabled;
    }

    public boolean isOneKeyAvailable(Context context) {
        return oneKeyAvailable;
    }

    public boolean isWeiboAvailable(Context context) {
        return weiboAvailable;
    }
}
