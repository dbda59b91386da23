/*
 * Runs the metro SMS verification page on top of the lite SMS login screen, sending and checking
 * codes through MetroSmsService. A code the server accepts closes the page and hands the login
 * task held in UserSession to runIfDue, while back navigation cancels that task instead. Both
 * paths then clear the stored task. The layout flags show the bottom view and protocol and hide
 * the third-party and other-login options, and pingbacks mark view creation and destruction.
 */
package com.iqiyi.pbui.metro;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.passportsdk.login.ThrottledTask;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.LiteSmsLoginUI;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.baseui.R;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class LiteMotroSmsVerifyUI extends LiteSmsLoginUI {

    MetroSmsService smsService = new MetroSmsService();

    /**
     * Shows the page under the tag LiteSmsLoginUI, which is the base screen's class name.
     */
    public static void start(LiteAccountActivity activity) {
        LiteMotroSmsVerifyUI smsVerifyUI = new LiteMotroSmsVerifyUI();
        smsVerifyUI.showFragment(activity, "LiteSmsLoginUI");
    }

    private void cancelLogin() {
        ThrottledTask throttledTask = UserSession.getInstance().getLoginTask();
        if (throttledTask != null) {
            throttledTask.onCancel();
        }
        UserSession.getInstance().setLoginTask(null);
    }

    private void finishLogin() {
        ThrottledTask throttledTask = UserSession.getInstance().getLoginTask();
        if (throttledTask != null) {
            throttledTask.runIfDue();
        }
        // Clearing after the call means a later back press finds no task to cancel.
        UserSession.getInstance().setLoginTask(null);
    }

    @Override
    public void onBackKeyHook() {
        cancelLogin();
    }

    @Override
    protected boolean isBottomViewVisible() {
        return true;
    }

    @Override
    protected boolean isThirdPartyViewVisible() {
        return false;
    }

    @Override
    protected boolean isProtocolVisible() {
        return true;
    }

    @Override
    protected boolean isOtherLoginVisible() {
        return false;
    }

    @Override
    protected void requestSmsCode(String phone) {
        showLoading();
        smsService.sendSmsCode(phone, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                hideLoading();
                String errorCode = JsonUtils.readString(jsonObject, "errcode");
                String errorMsg = JsonUtils.readString(jsonObject, "errmsg");
                submitButton.setEnabled(true);
                if (!"0".equals(errorCode)) {
                    ToastUtils.toast(activity, errorMsg);
                } else {
                    ToastUtils.toastRes(activity, R.string.psdk_phone_email_register_vcodesuccess);
                    onVerifySuccess();
                }
            }

            @Override
            public void onFailure(Object err) {
                hideLoading();
                submitButton.setEnabled(true);
                ToastUtils.toastRes(activity, R.string.psdk_net_err);
            }
        });
    }

    @Override
    protected void verifySmsCode(String phone, String code) {
        smsService.verifySmsCode(phone, code, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject jsonObject) {
                hideLoading();
                String errorCode = JsonUtils.readString(jsonObject, "errcode");
                String errorMsg = JsonUtils.readString(jsonObject, "errmsg");
                if (!"0".equals(errorCode)) {
                    ToastUtils.toast(activity, errorMsg);
                    clearSmsInput();
                } else {
                    exitPage();
                    finishLogin();
                }
            }

            @Override
            public void onFailure(Object err) {
                hideLoading();
                ToastUtils.toastRes(activity, R.string.psdk_net_err);
            }
        });
    }

    @Override
    public void onClickBackKey() {
        // The base back handling runs before the task is cancelled.
        super.onClickBackKey();
        cancelLogin();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Pingback2.sendSimplePingback("cr_verify");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Pingback2.sendEmbedLoginPingback("cr_verify");
    }
}
