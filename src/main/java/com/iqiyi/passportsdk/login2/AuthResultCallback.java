package com.iqiyi.passportsdk.login2;

/**
 * The end of a verification page (the phone or device check a login asked for): passed, refused
 * with the server's code and message, a slide captcha asked for first, or left by the user.
 */
public interface AuthResultCallback {
    void onSuccess();

    void onFailure(String code, String msg);

    void onCaptchaRequired();

    void onCancel();
}
