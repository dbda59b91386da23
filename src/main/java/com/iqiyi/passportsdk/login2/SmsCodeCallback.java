package com.iqiyi.passportsdk.login2;

/**
 * The end of a request for an SMS code: sent, too many codes asked for, refused with the server's
 * code and message, or no answer (the error, if any).
 */
public interface SmsCodeCallback {
    void onSuccess();

    void onOverLimit(String code, String msg);

    void onFailure(String code, String msg);

    void onNetworkError(Object error);
}
