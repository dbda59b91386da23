package com.tencent.tauth;

/**
 * Stand-in for QQ's open SDK listener (the SDK is not served). onComplete gets the login's JSON
 * answer (openid, access_token, expires_in).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
