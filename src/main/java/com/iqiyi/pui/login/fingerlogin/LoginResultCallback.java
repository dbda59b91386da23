/*
 * Reports the outcome of ThirdPartyFinger.registerFingerWithToken, which
 * FingerLoginHelper.registerFingerWithToken starts with loading shown. Success toasts the user's
 * nickname, marks finger login done, broadcasts FINGER_SET_RESULT_SUCCESS and closes the verify
 * page. A network error resets or finishes the page through handleVerifyPageResult. A failure does
 * one of three things: requests an email code, shows the error on an SMS code page, or opens an
 * error dialog whose DismissListener later resets or finishes the page.
 */
package com.iqiyi.pui.login.fingerlogin;

import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.thirdparty.finger.ThirdPartyFinger;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.iqiyi.pui.verify.PhoneVerifySmsCodeUI;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;

final class LoginResultCallback
        implements LoginCallback {
    final AccountBaseActivity activity;
    final AccountBaseUIPage page;
    final CountdownHandler handler;

    LoginResultCallback(AccountBaseActivity activity, AccountBaseUIPage page, CountdownHandler handler) {
        this.activity = activity;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        activity.dismissLoading();
        String nickName = VipInfoUtils.getUserNickname();
        String desc = activity.getString(R.string.psdk_set_finger_success, nickName);
        ToastUtils.showToastText(activity, desc);
        ThirdPartyFinger.setFingerLoginDone(true);
        FingerLoginHelper.broadcastFingerRegister(activity, "FINGER_SET_RESULT_SUCCESS");
        FingerLoginHelper.finishVerifyPage(activity, page);
    }

    @Override
    public void onNetworkError() {
        activity.dismissLoading();
        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);

        FingerLoginHelper.handleVerifyPageResult(activity, page, handler, "", "");
    }

    @Override
    public void onFailure(String code, String msg) {
        // P01100 leaves loading up, and the VcodeCallback behind sendEmailVcode dismisses it when
        // the code request answers. The user's phone number fills the mail slot, with page action
        // 32 and skipSmsCheck true.
        if ("P01100".equals(code)) {
            String curMail = VipInfoUtils.getUserPhoneNumber();
            FingerLoginHelper.sendEmailVcode(activity, curMail, "", "");
        } else if ("P00405".equals(code) && (page instanceof PhoneVerifySmsCodeUI) && handler != null) {
            activity.dismissLoading();
            FingerLoginHelper.handleVerifyPageResult(activity, page, handler, code, msg);
        } else {
            activity.dismissLoading();
            DialogHelper.showErrorDialog(activity, msg, new DismissListener(this));
        }
    }

}
