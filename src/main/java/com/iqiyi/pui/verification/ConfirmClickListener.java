/*
 * Handles the OK button of the confirm dialog shown by BindConfirmCallback.onSuccess. It turns off
 * cookie auto-save, then shows an exit dialog. When that dialog is dismissed,
 * RebindDismissListener runs helper.finishAfterBind.
 */
package com.iqiyi.pui.verification;

import android.app.Activity;
import android.view.View;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.pui.dialog.ConfirmDialog;

import org.velreren.android.video.ui.account.R;

class ConfirmClickListener implements View.OnClickListener {
	final BindConfirmCallback callback;

	ConfirmClickListener(BindConfirmCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View view) {
		LoginManager.getInstance().setAutoSaveCookie(false);
		Activity a = callback.activity;
		ConfirmDialog.showExitDialog(a,
				a.getString(R.string.psdk_verification_phone_comple_text1),
				new RebindDismissListener(this));
	}
}
