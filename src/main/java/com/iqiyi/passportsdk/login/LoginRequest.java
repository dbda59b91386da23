package com.iqiyi.passportsdk.login;

/**
 * Login actions started from a LoginView; results arrive through LoginCallback.
 */
public interface LoginRequest {
    /**
     * The password login retried with the token of the verify step the server asked for.
     */
    void loginByAccount(String areaCode, String account, String pwd, String token);

    /**
     * Password login of the account (phone or e-mail) in areaCode.
     */
    void loginByCode(String areaCode, String account, String pwd);
}
