package com.iqiyi.passportsdk.login;

/**
 * Login actions started from a LoginView; results arrive through LoginCallback.
 */
public interface LoginRequest {
    void loginByAccount(String account, String pwd, String areaCode, String from);

    void loginByCode(String account, String areaCode, String verifyCode);
}
