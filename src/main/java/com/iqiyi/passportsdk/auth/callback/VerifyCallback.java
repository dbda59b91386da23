package com.iqiyi.passportsdk.auth.callback;

/**
 * A token of the logged-in user to hand to the app that asked for it, or that none was issued.
 */
public interface VerifyCallback {
    void onSuccess(String token);

    void onFail();
}
