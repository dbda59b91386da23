package com.iqiyi.passportsdk.bean;

import com.iqiyi.passportsdk.account.UserInfo;

/**
 * The answer that hands a verification step on: the server's code, and the two tokens the next
 * step goes on with (the refresh token, or the login token of a user who logged in by a third
 * party). It is also the snatch info LoginRegisterManager keeps, so it is a login response.
 */
public class AuthResponse extends UserInfo.LoginResponse {
    private String refreshToken;
    private String loginToken;

    public AuthResponse(String code, String msg, String refreshToken, String loginToken) {
        this.resultCode = code;
        this.msg = msg;
        this.refreshToken = refreshToken;
        this.loginToken = loginToken;
    }

    public String getCode() {
        return resultCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getLoginToken() {
        return loginToken;
    }
}
