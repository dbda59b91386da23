/*
 * Screen contract driven by LoginPresenter: showLoading before a request, then dismissLoading
 * followed by one result method for each LoginCallback event.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.bean.LoginInfo;

public interface LoginView {
    void showLoading();
    void dismissLoading();
    void onAuthSucceeded();
    void onCancel();
    void onError(String code, String msg);
    void onTimeout();
    void onFinish();
    void onWarningMessage(String message);
    void onSwitchAccount();
    void onAccountInfo(LoginInfo loginInfo);
    void onMessage(String msg);
    void onResult(String code, String msg);
}
