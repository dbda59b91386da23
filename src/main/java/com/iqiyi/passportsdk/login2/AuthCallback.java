package com.iqiyi.passportsdk.login2;

/**
 * The end of a request that signs in or checks the user: success, a refusal with the server's code
 * and message, or no answer at all.
 */
public interface AuthCallback {
    void onSuccess();

    void onFailed(String code, String msg);

    void onNetworkError();
}
