package com.iqiyi.passportsdk.login2;

/**
 * The end of an SMS-code login: the new authcookie and whether the phone's user was just
 * registered, a refusal with the server's code and message, or no answer.
 */
public interface SmsLoginCallback {
    void onSuccess(String authCookie, boolean isNewUser);

    void onFailure(String code, String msg);

    void onNetworkError();
}
