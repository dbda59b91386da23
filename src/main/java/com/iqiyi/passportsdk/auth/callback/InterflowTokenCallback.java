package com.iqiyi.passportsdk.auth.callback;

/**
 * An interflow token for logging in here, or that none could be had.
 */
public interface InterflowTokenCallback {
    void onSuccess(String interflowToken);

    void onFail();
}
