/*
 * Handles the result of the message dialog request made by
 * PhoneInspector.startPhoneVerifyWithCallback, and holds the activity, phone, area code, email,
 * action and ContinueCallback needed to resume the flow. On success it dismisses loading, shows a
 * set or change main-device toast chosen by the auth cookie flag, and opens the account dialog for
 * the phone. On error P00223 it either continues inspection at once or first re-verifies the phone
 * through ReloginResponseCallback, which reads these fields back. Any other error ends in a
 * confirm dialog.
 */
package com.iqiyi.pui.inspection;

import android.content.DialogInterface;

import com.iqiyi.passportsdk.LoginApi;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.utils.PassportStatistics;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

import app.account.login.AccountUiProxy;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

final class InspectCallback implements LoginCallback {
    final AccountBaseActivity activity;
    final String phone, areaCode;
    final String tag, email;
    final int action;
    /**
     * When null, continueInspection opens the verify page itself; otherwise this callback takes
     * over the continuation.
     */
    final ContinueCallback callback;

    InspectCallback(AccountBaseActivity activity, String phone, String areaCode,
                    String tag, String email, int action, ContinueCallback callback) {
        this.activity = activity;
        this.phone = phone;
        this.areaCode = areaCode;
        this.tag = tag;
        this.email =email;
        this.action = action;
        this.callback = callback;
    }
    @Override
    public void onFailure(String code, String msg) {
        PassportStatistics.recordError(tag, code);
        // Without a local token, loading is dismissed and verification continues. With a token,
        // loading stays until ReloginResponseCallback finishes. That callback receives msg and
        // code, to reuse in its error dialog.
        if ("P00223".equals(code)) {
            // A null user short-circuits before getToken is read, so a logged-out state and an
            // empty token are handled the same way.
            if (LoginManager.getInstance().getUserInfo() == null
                    || StringUtils.isEmpty(LoginManager.getInstance().getUserInfo().getToken())) {
                activity.dismissLoading();
                // The email stored at construction is passed on here, so the verify page gets the
                // value the caller supplied.
                PhoneInspector.continueInspection(activity, phone, areaCode, email, action, callback);
            } else {
                // The argument order (msg, code) matches the constructor's (msg, code).
                LoginApi.requestPhoneVerify(phone, areaCode, new ReloginResponseCallback(this, msg, code));
            }
        } else {
            activity.dismissLoading();
            // Every code other than P00223 ends the flow here. The dialog shows msg with its code,
            // and closing it finishes the activity only for PhoneUpSmsDirectActivity.
            ConfirmDialog.showOkDialogWithDismiss(
                    activity, msg, code, tag, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (activity instanceof PhoneUpSmsDirectActivity)
                                activity.finish();
                        }
                    });
        }
    }

    @Override
    public void onNetworkError() {
        // A network error leaves the activity open and only shows a retry toast, so the user can
        // try again from the same page.
        activity.dismissLoading();
        Pingback2.sendPassportPingback("psprt_timeout", tag);
        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
    }

    @Override
    public void onSuccess() {
        activity.dismissLoading();
        // Only the value "1" picks the change-main-device message. Any other value, including
        // null, picks the set message, because equals is called on the literal.
        if ("1".equals(LoginRegisterManager.getInstance().getAuthCookie())) {
            ToastUtils.showMessage(activity,
                    activity.getString(R.string.psdk_inspect_change_main_device_success));
        } else {
            ToastUtils.showMessage(activity,
                    activity.getString(R.string.psdk_inspect_set_main_device_success));
        }
        AccountUiProxy.getInstance().showAccountDialog(
                activity, phone, areaCode);
    }
}
