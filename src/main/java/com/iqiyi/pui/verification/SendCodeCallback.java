/*
 * Handles the result of sending a verification code for one area code and phone number. On success
 * it starts phone binding through the same PhoneVerificationHelper that sent the code. On failure
 * it either requests verification again or reports the error.
 */
package com.iqiyi.pui.verification;

import android.text.TextUtils;

import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;

import org.velreren.android.video.ui.account.R;

class SendCodeCallback implements VerificationCallback {
    final String areaCode;
    final VerifyAction action;
    final String phoneNumber;
    final VerificationHelper helper;
    final PhoneVerificationHelper phoneVerificationHelper;

    SendCodeCallback(VerificationHelper helper, PhoneVerificationHelper phoneVerifyHelper, String area, String phone, VerifyAction action) {
        this.helper = helper;
        this.phoneVerificationHelper = phoneVerifyHelper;
        this.areaCode = area;
        this.phoneNumber = phone;
        this.action = action;
    }

    @Override
    public void onFailure(String code, String msg) {
        // Code G00000 calls requestVerifyInfo again with page action code 9 and a RetryCallback,
        // so the original action can still run later through runAction. Loading is not dismissed
        // here, so it stays visible during that request. Any other non-empty code shows msg in a
        // dialog, and an empty or null code shows the network toast.
        if ("G00000".equals(code)) {
            VerificationHelper verificationHelper = this.helper;
            verificationHelper.requestVerifyInfo(this.areaCode, this.phoneNumber, verificationHelper.email, 9, new RetryCallback(this));
        } else if (!TextUtils.isEmpty(code)) {
            this.helper.activity.dismissLoading();
            DialogHelper.showErrorDialog(this.helper.activity, msg, null);
        } else {
            this.helper.activity.dismissLoading();
            ToastUtils.showToast(this.helper.activity, R.string.psdk_tips_network_fail_and_try);
        }
    }

    @Override
    public void onSuccess(String data) {
        // Loading is not dismissed on this path before the binding step starts.
        this.phoneVerificationHelper.startPhoneBindingWithAccount(this.helper.activity, this.areaCode, this.phoneNumber);
    }
}
