package com.iqiyi.passportsdk.login2;

/**
 * Outcome of saving a password: saved, the server asks for a verification first, refused, or no
 * answer.
 */
public interface SavePwdCallback {

    void onSuccess();

    void onVerifyRequired();

    void onFailure(String code, String msg);

    void onNetworkError();
}
