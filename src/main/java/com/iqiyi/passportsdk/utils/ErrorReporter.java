package com.iqiyi.passportsdk.utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The account UI's side of PassportFacade.errorReporter: besides the SDK's misuse reports
 * (onError, shown as a toast) it can ask the user to log in again, toast a message and show an
 * error dialog.
 */
public interface ErrorReporter extends VerifyCallback {
    void onReLogin(String message, String token);

    void toast(String message);

    void showError(Activity activity, String message, DialogInterface.OnDismissListener onDismissListener);

    @Override
    default void onError(String msg) {
        toast(msg);
    }
}
