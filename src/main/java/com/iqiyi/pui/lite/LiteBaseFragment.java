/*
 * Lite login fragments build on this base to gain fingerprint login. Subclasses call
 * isFingerLoginAvailable to decide whether to offer it, then open it with loginIfNetworkOk or
 * checkNetworkAndLogin, which both depend on hasUserInfo(). clearSession closes the page instead.
 */
package com.iqiyi.pui.lite;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.pbui.lite.PBLiteBaseFragment;
import com.iqiyi.pui.login.fingerlogin.FingerLoginHelper;
import com.iqiyi.passportsdk.utils.ToastUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

/**
 * 账号版精简版login模块基类
 */
public abstract class LiteBaseFragment extends PBLiteBaseFragment {
    private void openLogin(PBActivity activity, boolean delay) {
        FingerLoginHelper.showFingerLoginIfAvailable(activity, delay);
    }

    public void clearSession() {
        exitPage();
        LoginManager.LoginCallback callback = LoginManager.getInstance().getLoginCallback();
        if (callback != null) {
            // Null error arguments tell a registered callback that the login ended without a
            // result.
            callback.onError(null, null);
        }
    }

    public boolean isFingerLoginAvailable() {
        return FingerLoginHelper.shouldShowFingerLogin(activity);
    }

    public void loginIfNetworkOk(PBActivity activity) {
        // When hasUserInfo() is false nothing happens, unlike checkNetworkAndLogin, which shows a
        // network-error toast.
        if (hasUserInfo()) {
            openLogin(activity, true);
        }
    }

    public void checkNetworkAndLogin(PBActivity activity) {
        if (!hasUserInfo()) {
            ToastUtils.showToast(this.activity, R.string.psdk_net_err);
        } else {
            FingerLoginHelper.showFingerLoginWithDefaults(activity, true, true);
        }
    }
}
