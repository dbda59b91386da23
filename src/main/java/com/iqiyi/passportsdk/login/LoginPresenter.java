/*
 * Connects a LoginView to password login. Each request shows loading and hands one shared
 * LoginCallback to PassportApi.loginWithPassword, and that callback dismisses loading and turns
 * each login outcome into a single view method.
 */
package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.LoginInfo;

public class LoginPresenter implements LoginRequest {

    /**
     * The callback reads the view field when an event arrives, not when it is created, so it works
     * even though this initializer runs before the constructor sets view.
     */
    private final LoginCallback callback = new LoginCallback() {

        @Override
        public void onLoginResult(UserInfo.LoginResponse loginResponse) {
            view.dismissLoading();
            // A null response reaches the view as an empty code and an empty message.
            String msg = "";
            String code = "";
            if (loginResponse != null) {
                msg = loginResponse.email;
                code = loginResponse.resultCode;
            }
            view.onResult(code, msg);
        }

        @Override
        public void onSuccess(UserInfo.LoginResponse loginResponse) {
            view.dismissLoading();
            view.onAuthSucceeded();
        }

        @Override
        public void onWarning(String code) {
            view.dismissLoading();
            view.onWarningMessage(code);
        }

        @Override
        public void onAgentInfo(String code, String msg) {
            view.dismissLoading();
            view.onError(code, msg);
        }

        @Override
        public void onVerifySent() {
            view.dismissLoading();
            view.onFinish();
        }

        @Override
        public void onMessage(String msg) {
            view.dismissLoading();
            view.onMessage(msg);
        }

        @Override
        public void onAccountInfo(LoginInfo loginInfo) {
            view.dismissLoading();
            view.onAccountInfo(loginInfo);
        }

        @Override
        public void onSwitched() {
            view.dismissLoading();
            view.onSwitchAccount();
        }

        @Override
        public void onNeedSecondVerify() {
            // A request for a second verification is shown to the view as onCancel, and onFailure
            // below is shown as onTimeout.
            view.dismissLoading();
            view.onCancel();
        }

        @Override
        public void onFailure() {
            view.dismissLoading();
            view.onTimeout();
        }
    };
    private LoginView view;

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    @Override
    public void loginByAccount(String areaCode, String account, String pwd, String token) {
        view.showLoading();
        PassportApi.loginWithPassword(account, pwd, areaCode, "", "", token, callback);
    }

    @Override
    public void loginByCode(String areaCode, String account, String pwd) {
        view.showLoading();
        // Same call as loginByAccount, but with an empty token.
        PassportApi.loginWithPassword(account, pwd, areaCode, "", "", "", callback);
    }


}
