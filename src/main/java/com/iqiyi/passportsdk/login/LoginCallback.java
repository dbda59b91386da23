/*
 * Outcomes of a password login, one method per kind of result; LoginManager2 calls one of them per
 * response, and LoginPresenter forwards each one to a LoginView.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;

public interface LoginCallback {
    void onLoginResult(UserInfo.LoginResponse loginResponse);

    void onSuccess(UserInfo.LoginResponse loginResponse);

    void onWarning(String code);

    void onAgentInfo(String code, String msg);

    void onVerifySent();

    void onMessage(String msg);

    void onAccountInfo(LoginInfo loginInfo);

    void onSwitched();

    void onNeedSecondVerify();

    void onFailure();
}
