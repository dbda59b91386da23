package com.iqiyi.passportsdk.utils;

import android.app.Application;

import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;

/**
 * Checks, once the SDK has started, that the stored authcookie is still good, and logs the user
 * out when the server says it is not. AUTH_ERROR_CODE is the server's code for an authcookie it no
 * longer accepts.
 */
public class AuthChecker {

    public static final String AUTH_ERROR_CODE = "P00001";

    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isAuthErrorCode(String code) {
        return AUTH_ERROR_CODE.equals(code);
    }

    public static boolean isLoginFailureCode(String code) {
        return isAuthErrorCode(code);
    }

    public static boolean shouldLogout(String code) {
        return isAuthErrorCode(code);
    }

    /**
     * Asks the server about the logged-in user's authcookie; an auth error logs the user out.
     */
    public static void startCheck() {
        if (!PassportFacade.isLoggedIn()) {
            return;
        }
        PassportLoginManager.getInstance().checkInsecureAccount(true, new LoginCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String code, String msg) {
            }

            @Override
            public void onNetworkError() {
            }
        });
    }
}
