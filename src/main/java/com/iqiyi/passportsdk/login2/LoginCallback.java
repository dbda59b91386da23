package com.iqiyi.passportsdk.login2;

/**
 * Basic login callback: a start hook, then success, a failure with the server's code and
 * message, or a network error when no answer came.
 */
public interface LoginCallback {
    default void onStart() {
    }

    void onSuccess();

    void onFailure(String code, String msg);

    void onNetworkError();
}
