/*
 * Handles the reply to verifyAccount2, which is sent by PhoneVerificationHelper.verifyPhoneNumber.
 * Each handler first checks that the activity is still alive. A failure shows an error dialog that
 * closes the screen. Success shows a completion dialog whose dismissal runs helper.finishAfterBind
 * through NextStepDismissListener. A network error shows a toast and closes only a
 * PhoneUpSmsDirectActivity.
 */
package com.iqiyi.pui.verification;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

class VerifyResultCallback implements com.iqiyi.passportsdk.login2.LoginCallback {
	final PhoneVerificationHelper helper;
	final PBActivity activity;

	VerifyResultCallback(PhoneVerificationHelper helper, PBActivity activity) {
		this.helper = helper;
		this.activity = activity;
	}

	@Override
	public void onFailure(String code, String msg) {
		if (!helper.isActivityAlive(activity)) return;
		activity.dismissLoading();
		PbUiHelper.hideKeyboard(activity);
		activity.refreshFragment();
		// The error dialog closes the screen through FinishDismissListener, however the dialog is
		// dismissed.
		DialogHelper.showErrorDialog(activity, msg, new FinishDismissListener(this));
	}

	@Override
	public void onSuccess() {
		if (!helper.isActivityAlive(activity)) return;
		PbUiHelper.hideKeyboard(activity);
		activity.dismissLoading();
		// Cookie auto-save is turned off before the completion dialog appears, so it is already
		// off when finishAfterBind runs on dismissal.
		LoginManager.getInstance().setAutoSaveCookie(false);
		activity.refreshFragment();
		ConfirmDialog.showExitDialog(activity,
				activity.getString(R.string.psdk_verification_phone_comple_text1),
				new NextStepDismissListener(this));
	}

	@Override
	public void onNetworkError() {
		if (!helper.isActivityAlive(activity)) return;
		activity.dismissLoading();
		PbUiHelper.hideKeyboard(activity);
		ToastUtils.showToast(activity, R.string.psdk_net_err);
		// Other activity types stay open after a network error.
		if(activity instanceof PhoneUpSmsDirectActivity) {
			activity.finish();
		}
	}
}
