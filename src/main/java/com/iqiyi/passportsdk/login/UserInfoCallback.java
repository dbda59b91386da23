package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.account.UserInfo;

/**
 * Told of the user's login response once its VIP part has been filled in.
 */
public interface UserInfoCallback {
    void onSuccess(UserInfo.LoginResponse loginResponse);
}
