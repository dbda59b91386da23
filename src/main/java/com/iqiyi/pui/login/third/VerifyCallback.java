package com.iqiyi.pui.login.third;

/**
 * What an auth Activity (QQ, Weibo) reports once the other app has answered: the access token and
 * the user's open id, a failure, or a cancel.
 */
public interface VerifyCallback {
    void onVerified(String accessToken, String openId);

    void onFailed(String code, String message);

    void onCancel();
}
