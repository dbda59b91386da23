/*
 * Receives the outcome of a passport login. ThirdpartyLoginHelper.handleResultCode turns each
 * returned code into one call here, and transport failures arrive as onLoginFailed with empty
 * strings.
 */
package com.iqiyi.passportsdk.thirdparty;

//一些统一处理后下发的错误码统一回调
public interface ThirdpartyLoginCallback {
    void onLoginFailed(String code, String message);

    void onSecurityFailed(String code, String message);

    void onTokenVerifyRequired(String code, String message);

    void onAccountAbnormal(String code, String message);

    void onNeedVerify();

    void onNeedBindPhone();

    void onShowMessage(String msg);

    void onLoginStart();

    void onNeedSecondVerify();

    void onSuccess();
}
