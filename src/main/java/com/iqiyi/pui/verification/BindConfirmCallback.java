/*
 * Handles the reply to the thirdparty-register call made by
 * PhoneVerificationHelper.confirmPhoneBinding and shows the dialogs that follow it. On success it
 * asks the user to confirm the bound number. The OK button passes through ConfirmClickListener and
 * RebindDismissListener to helper.finishAfterBind. The helper and activity fields are
 * package-visible so those listeners can reach them.
 */
package com.iqiyi.pui.verification;

import android.app.Activity;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.pui.dialog.ConfirmDialog;
import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.PBActivity;

class BindConfirmCallback implements com.iqiyi.passportsdk.login2.LoginCallback {
	final PhoneVerificationHelper helper;
	final PBActivity activity;
	private final String phone;

	BindConfirmCallback(PhoneVerificationHelper helper, PBActivity activity, String phone) {
		this.helper = helper;
		this.activity = activity;
		this.phone = phone;
	}

	@Override
	public void onFailure(String code, String msg) {
		// A reply can arrive after the screen has closed. A null or finishing activity makes each
		// handler here return at once, so no dialog is shown on a closing window.
		if (!helper.isActivityAlive(activity)) return;
		LoginManager.getInstance().setAutoSaveCookie(false);
		activity.dismissLoading();
		// Any dismissal of the error dialog closes the activity through FinishOnDismissListener.
		DialogHelper.showErrorDialog(activity, msg, new FinishOnDismissListener(this));
	}

	@Override
	public void onSuccess() {
		if (!helper.isActivityAlive(activity)) return;
		PbUiHelper.hideKeyboard(activity);
		activity.dismissLoading();
		Activity a = activity;
		// The phone number is inserted with String.format. Cancel has a null listener, so only OK
		// moves the flow forward. Cookie auto-save is turned off in ConfirmClickListener, not
		// here.
		ConfirmDialog.createTwoButtonDialog(a,
				String.format(a.getString(R.string.psdk_verification_phone_choice_confirm), phone),
				a.getString(R.string.psdk_btn_cancel), null,
				a.getString(R.string.psdk_btn_OK),
				new ConfirmClickListener(this));
	}

	@Override
	public void onNetworkError() {
		if (!helper.isActivityAlive(activity)) return;
		LoginManager.getInstance().setAutoSaveCookie(false);
		activity.dismissLoading();
		ToastUtils.showToast(activity, R.string.psdk_net_err);
		// Only a PhoneUpSmsDirectActivity is closed after a network error; other screens stay
		// open.
		if(activity instanceof PhoneUpSmsDirectActivity) {
			activity.finish();
		}
	}
}
