package com.iqiyi.passportsdk.login2;

/**
 * Basic login callback: a start hook, then success or failure with a code and message.
 */
public interface LoginCallback {

    void onStart();

    void onSuccess();

    void onFailure(String code, String msg);
}
