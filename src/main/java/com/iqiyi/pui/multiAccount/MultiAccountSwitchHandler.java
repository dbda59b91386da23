/*
 * Turns the result of an account switch attempt into the next step for a host activity.
 * onSwitchResult checks the cases in order. A non-empty token is redeemed through the
 * AccountController's showTip, finishing the host on success. Code P00606 without a token starts
 * SMS verification through MultiAccountSmsVerifyDialog with verify type 30. Otherwise a non-empty
 * message is shown in a confirm dialog, or, with no message, a timeout pingback and a network
 * toast are sent. The page name tags these dialogs and pingbacks.
 */
package com.iqiyi.pui.multiAccount;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.mobile.AuthModels;
import com.iqiyi.passportsdk.mobile.AccountController;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

public class MultiAccountSwitchHandler {

    private PBActivity activity;
    private AccountController authApi;
    private String pageName;

    /**
     * All three values are stored as given. A null activity makes onSwitchResult log and return
     * without doing anything.
     */
    public MultiAccountSwitchHandler(PBActivity activity, AccountController authApi, String pageName) {
        this.activity = activity;
        this.authApi = authApi;
        this.pageName = pageName;
    }

    private String getPageName() {
        return pageName;
    }

    public void onSwitchResult(final String code, final String msg, final String token) {
        if (activity == null) {
            LogUtils2.log("MultiAccountHandler--->", "onSwitchReturn becauseOf activity == null");
            return;
        }

        // A token takes priority over both code and msg. The loading view opened here is dismissed
        // in every showTip callback.
        if (!StringUtils.isEmpty(token)) {
            activity.showLoadingDefault(activity.getString(R.string.psdk_loading_wait));
            authApi.showTip(token, new LoginCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoading();
                    AuthModels.AuthState authState = LoginManager.getInstance().getAuthState();
                    String name = authState != null ? authState.name : "";
                    String hint = String.format(activity.getString(R.string.psdk_use_account_login), name);
                    ToastUtils.showToast(activity, hint);
                    // The host is finished after the toast, which ends the page.
                    activity.finish();
                }

                @Override
                public void onFailure(String code, String msg) {
                    activity.dismissLoading();
                    ConfirmDialog.showOkDialog(activity, msg, code, getPageName());
                }

                @Override
                public void onNetworkError() {
                    activity.dismissLoading();
                    Pingback2.sendPassportPingback("psprt_timeout", getPageName());
                    ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
                }
            });
        } else if ("P00606".equals(code)) {
            // Finger type 4 is set before verifying, the same value mapActionCode sets for type
            // 30. Phone and area code fall back to empty strings when there is no auth state.
            LoginRegisterManager.getInstance().setFingerType(4);
            AuthModels.AuthState authState = LoginManager.getInstance().getAuthState();
            String phone = authState != null ? authState.phone : "";
            String areaCode = authState != null ? authState.areaCode : "";
            // The new dialog shows itself only after the SMS is sent. An empty safe token is
            // passed.
            new MultiAccountSmsVerifyDialog().startVerify(30, phone, areaCode, activity, "");
        } else if (!StringUtils.isEmpty(msg)) {
            ConfirmDialog.showOkDialog(activity, msg, code, getPageName());
        } else {
            Pingback2.sendPassportPingback("psprt_timeout", getPageName());
            ToastUtils.showToastRes(activity, R.string.psdk_tips_network_fail_and_try);
        }
    }
}
