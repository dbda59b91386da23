/*
 * Handles the server-side finger check that FingerLoginHelper.requestFingerCheck starts. On
 * success it runs local fingerprint verification with LoginRegisterManager's stored request and
 * gives the result to CheckFingerCallback, which reads activity, page and handler back from this
 * object. A network error shows a toast and resets or finishes the verify page. A server failure
 * goes to handleLoginErrorPlain.
 */
package com.iqiyi.pui.login.fingerlogin;

import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.passportsdk.thirdparty.finger.UafVerifier;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.lite.CountdownHandler;
import com.iqiyi.pui.base.AccountBaseUIPage;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

final class FingerCheckCallback
        implements LoginCallback {
    final PBActivity activity;
    final AccountBaseUIPage page;
    final CountdownHandler handler;

    FingerCheckCallback(PBActivity activity, AccountBaseUIPage page, CountdownHandler handler) {
        this.activity = activity;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
        activity.dismissLoading();

        // Loading is dismissed before the local check, and submitUafResponse shows it again only
        // when a token comes back.
        UafVerifier.verifyFingerWithToken(LoginRegisterManager.getInstance().getFidoRequest(), LoginRegisterManager.getInstance().hasLocalFingerprint(), new CheckFingerCallback(this));
    }

    @Override
    public void onNetworkError() {
        activity.dismissLoading();

        ToastUtils.showToast(activity, R.string.psdk_tips_network_fail_and_try);
        FingerLoginHelper.handleVerifyPageResult(activity, page, handler, "", "");
    }

    @Override
    public void onFailure(String code, String message) {
        // Loading is not dismissed here. handleLoginError dismisses it except on P01100, where the
        // VcodeCallback of the SMS code request does.
        FingerLoginHelper.handleLoginErrorPlain(activity, code, message, page, handler);
    }
}
