/*
 * Handles each outcome of the third-party login started by OpenIdCallback and turns it into UI on
 * the activity that callback holds: toasts, dialogs, result codes dispatched to the activity, or
 * closing the page. Most handlers first dismiss the loading indicator that requestOpenId showed
 * before the open ID lookup.
 */
package app.login.callback;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.account.host.SecondVerifyHelper;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;

class LoginCallback implements ThirdpartyLoginCallback {
    /**
     * Supplies both the shared activity and showLoginResult, so this class holds no UI state of
     * its own.
     */
    final OpenIdCallback openIdCallback;

    LoginCallback(OpenIdCallback openIdCallback) {
        this.openIdCallback = openIdCallback;
    }

    /**
     * showLoginResult does nothing if the activity is finishing, and it replaces an empty message
     * with the generic retry text.
     */
    @Override
    public void onLoginFailed(String code, String message) {
        openIdCallback.showLoginResult(message);
    }

    @Override
    public void onSecurityFailed(String code, String message) {
        openIdCallback.activity.dismissLoading();
        DialogHelper.showDismissibleErrorDialog(openIdCallback.activity, message, null);
    }

    @Override
    public void onTokenVerifyRequired(String code, String message) {
        openIdCallback.activity.dismissLoading();
        ConfirmDialog.showRegisterDialog(openIdCallback.activity);
    }

    /**
     * This is the only handler that checks the activity for null before dismissing loading. The
     * code and message then go to SecondVerifyHelper to decide the follow-up.
     */
    @Override
    public void onAccountAbnormal(String code, String message) {
        if (null != openIdCallback.activity) {
            openIdCallback.activity.dismissLoading();
        }
        new SecondVerifyHelper(openIdCallback.activity).handleCode(code, message);
    }

    @Override
    public void onNeedVerify() {
        openIdCallback.activity.dismissLoading();
        PassportHelper.showNewDeviceDialog(openIdCallback.activity, "accguard_unprodevlogin");
    }

    /**
     * Dispatches result code 6101 with a bundle whose isSetPrimaryDevice flag is false.
     */
    @Override
    public void onNeedSecondVerify() {
        openIdCallback.activity.dismissLoading();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        openIdCallback.activity.dispatchResultCode(6101, false, true, bundle);
    }

    @Override
    public void onShowMessage(String userIdentity) {
        openIdCallback.activity.dismissLoading();
        PassportHelper.showLoginProtectDialog(openIdCallback.activity, userIdentity, "accguard_unprodevlogin");
    }

    /**
     * The cookie and remember-login flags are set before dispatching 6000 with no bundle, so
     * whatever handles that code sees them already applied.
     */
    @Override
    public void onNeedBindPhone() {
        openIdCallback.activity.dismissLoading();
        LoginManager.getInstance().setAutoSaveCookie(true);
        LoginManager.getInstance().setRememberLogin(false);
        openIdCallback.activity.dispatchResultCode(6000, false, false, null);
    }

    /**
     * Records 30 as both the VIP state and the last login way, then sends a pingback. It dismisses
     * loading before showing the success toast, which is formatted with the provider title, and
     * finally cancels or finishes the activity.
     */
    @Override
    @SuppressLint("StringFormatInvalid")
    public void onSuccess() {
        VipInfoUtils.saveVipState(30);
        LoginPrefs.setLastLoginWay(String.valueOf(30));
        Pingback2.sendSimplePingback("mba3rdlgnok_xm");
        openIdCallback.activity.dismissLoading();
        ToastUtils.show(openIdCallback.activity, openIdCallback.activity.getString(R.string.psdk_sns_login_success,
                openIdCallback.activity.getString(R.string.psdk_sns_title_xiaomi)));
        openIdCallback.activity.cancelOrFinish();
    }

    /**
     * Intentionally empty, because loading was already shown when the open ID request was sent.
     */
    @Override
    public void onLoginStart() {

    }
}
