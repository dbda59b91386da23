/*
 * Receives the outcome of a third-party login and turns it into UI on the hosting
 * LiteAccountActivity: loading state, toasts, dialogs, or a switch to another account page.
 * Failures go through onErrorWithMessage. It records statistics, then tries an account merge, then
 * a second verification, and only after both shows a toast and either opens SMS login or finishes.
 * Success in onStatusCode stores the VIP state and the login way, which
 * LiteReSnsLoginUI.fillAccountInfo reads back from LoginPrefs. Several callbacks check
 * canShowDialog first and do nothing once the activity is no longer alive.
 */
package com.iqiyi.pui.lite;

import android.content.DialogInterface;
import android.view.View;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUiCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LoginPrefs;
import com.iqiyi.psdk.base.util.LoginStatContext;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.base.verify.SecondVerifyManager;
import com.iqiyi.pui.login.mobile.MobileLoginHelper;

import account.ui.helper.PbUiHelper;
import app.account.login.AccountUiProxy;
import app.account.host.SecondVerifyHelper;
import app.merge.SportMergeHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.icommunication.Callback;

/**
 * 第三方登录
 */
public class LiteThirdLoginCallback implements ThirdpartyUiCallback {
    /**
     * The only state here. Every callback acts on this activity.
     */
    private LiteAccountActivity activity;

    public LiteThirdLoginCallback(LiteAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * True only while the activity is still alive. Callbacks use it to avoid showing dialogs or
     * starting pages on a finished activity.
     */
    private boolean canShowDialog() {
        return StringUtils.isActivityAlive(activity);
    }

    @Override
    public void showLoginLoading() {
        activity.showLoading();
    }

    @Override
    public void onErrorWithMessage(int fromType, String errorCode, String errorMsg) {
        // The loading state is hidden first, so every failure path, including an early return
        // after a merge, clears it.
        onCancel();
        LoginStatContext context = LoginStatContext.getInstance();
        //腾讯QQ登录取消调用的是这个方法，所以要判断一下统一埋点
        if (fromType == 4 && "".equals(errorCode)) {
            context.appendResult("qq_auth_cancel", "qq_auth_cancel",
                    "loginType_" + fromType);
            LoginStatistics.onLoginCancel("onThirdLoginFailed");
        } else {
            // A null or empty error code is normalised here, before it is recorded and passed to
            // the merge and verify checks.
            if (StringUtils.isEmpty(errorCode))
                errorCode = "";
            context.appendResult(errorCode, errorMsg, "loginType_" + fromType);
            LoginStatistics.onLoginFailed("onThirdLoginFailed");
        }

        // Maps fromType to the login type that tryStartMerge expects. For example, fromType 15
        // gives 13; 0, 1 and 3 give 4; any other value gives 0.
        int loginType=0;
        if(fromType==15){
            loginType=13;
        } else if(fromType==1 || fromType==0 || fromType==3 ){
            loginType=4;
        }
        // When a merge starts, it takes over the flow, so no toast is shown and the activity is
        // not finished.
        if(SportMergeHelper.tryStartMerge(activity,activity.getFragment(),errorCode,loginType)){
            return;
        }

        // Error codes that SecondVerifyManager supports go to SecondVerifyHelper instead of the
        // toast path.
        if (SecondVerifyManager.INSTANCE.isSupportedType(errorCode)){
            new SecondVerifyHelper(activity).handleCode(errorCode,errorMsg);
        }else {
            // When no message is given, one is built from the login title for this fromType and
            // inserted into psdk_sns_login_fail.
            if (StringUtils.isEmpty(errorMsg)) {
                String unSnsLogin = activity.getString(org.velreren.android.video.ui.account.helper.PassportHelper.getLoginTitleResId(fromType));
                errorMsg = activity.getString(R.string.psdk_sns_login_fail, unSnsLogin);
            }
            ToastUtils.showToast(activity, errorMsg);
            // A failure with fromType 15 refreshes the current fragment and opens SMS login. Other
            // types close the activity only when finishIfLoggedIn allows it.
            if(fromType== 15){
                activity.refreshFragment();
                LiteSmsLoginUI.start(activity);
                LogUtils2.log("LiteThirdLoginContractView-->","mobile login failed,so jump to sms page");
            }else{
                finishIfLoggedIn();
            }
        }

    }

    @Override
    public void onStatusCode(int fromType) {
        // After the pingback, saves the VIP state and stores fromType as text. For example, 29 is
        // stored as "29", which LiteReSnsLoginUI maps to its WeChat button on the next re-login.
        if(fromType==15){
            Pingback2.sendEmbedPingback("");
        }else{
            String reSnsLoginType = PassportPrefs.getReSnsLoginType();
            if ("TAG_RE_WEIXIN_LOGIN".equals(reSnsLoginType) || "TAG_RE_QQ_LOGIN".equals(reSnsLoginType)) {
                Pingback2.sendEmbedPingback("");
            } else {
                Pingback2.sendEmbedPingback("");
            }
        }
        VipInfoUtils.saveVipState(fromType);
        LoginPrefs.setLastLoginWay(String.valueOf(fromType));
        ToastUtils.showToast(activity, activity.getString(R.string.psdk_login_success));
        // Ends the flow through the activity's cancelOrFinish.
        closeActivityAfterLogin();
    }

    @Override
    public void onFinish() {
        // Shows the new-device dialog from PassportHelper. There is no liveness check first.
        PassportHelper.showNewDeviceDialog(activity, "onLoginNewDevice");
    }

    @Override
    public void onToast(String msg) {
        // Shows the login-protect dialog from PassportHelper rather than a toast.
        PassportHelper.showLoginProtectDialog(activity, "", "onLoginProtect");
    }

    @Override
    public void onNeedVerifyDevice() {
        // Opens the default account activity with page 29, then closes this activity.
        if (!canShowDialog()) return;
        PbUiHelper.hideKeyboard(activity);
        PbUiHelper.startAccountActivityDefault(activity, 29);
        activity.finish();
    }

    @Override
    public void onRetry() {
        if (!canShowDialog()) return;
        PbUiHelper.hideKeyboard(activity);
        // Sets guest login, turns off remember-login and marks SMS as unsupported before this
        // activity finishes, so the page opened with code 16 sees the changed flags.
        LoginManager.getInstance().setGuestLogin(true);
        LoginManager.getInstance().setRememberLogin(false);
        PbUiHelper.startAccountActivityDefault(activity, 16);
        UserSession.getInstance().setSmsSupported(false);
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.hideLoading();
    }

    @Override
    public void onPageResult(String url, String title) {
        if (!canShowDialog()) return;
        PbUiHelper.hideKeyboard(activity);

        // The first listener records a cancel and may finish the activity. When the intent to log
        // in was "login_last_by_mobile", it also clears the phone prefetch cache and fetches the
        // phone again, and the result is only logged. The second listener reopens the lite login
        // page.
        DialogHelper.showRegisterNewAccountDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginStatistics.onLoginCancel("onShowReigsterProtocol");
                finishIfLoggedIn();
                String intentTologin = LoginPrefs.getIntentToLogin();
                if ("login_last_by_mobile".equals(intentTologin)) {
                    MobileLoginHelper.clearPrefetchCache();
                    MobileLoginHelper.quickGetPhoneDefault(activity, new Callback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            LogUtils2.log("LiteThirdLoginContractView-->", "result is : " + s);
                        }
                    });
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUiProxy.getInstance().showLiteLoginPage(activity);
            }
        });
    }

    private void closeActivityAfterLogin(){
        activity.cancelOrFinish();
    }

    private void finishIfLoggedIn() {
        // Finishes only when LoginManager reports supported login, and guards against a null
        // activity.
        if (LoginManager.getInstance().isSupportedLogin()) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onTokenResult(String code, String msg) {
        if (!canShowDialog()) return;
        PbUiHelper.hideKeyboard(activity);
        // The activity may finish only after the user dismisses the error dialog.
        DialogHelper.showDismissibleErrorDialog(activity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishIfLoggedIn();
            }
        });
    }
}
