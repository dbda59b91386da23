package com.iqiyi.passportsdk.utils;

/**
 * Told of a misuse of the SDK that it reports instead of failing (in debug builds).
 */
public interface VerifyCallback {
    void onError(String msg);
}
