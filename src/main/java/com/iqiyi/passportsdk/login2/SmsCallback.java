package com.iqiyi.passportsdk.login2;

/**
 * The end of sending an SMS code: sent, a further check asked for (code P00174), refused with the
 * server's code and message, or no answer (the error, if any).
 */
public interface SmsCallback {
    void onSuccess();

    void onNeedVerify(String code, String msg);

    void onFailure(String code, String msg);

    void onError(Object error);
}
