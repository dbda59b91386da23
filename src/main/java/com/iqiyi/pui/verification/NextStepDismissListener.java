/*
 * When the completion dialog from VerifyResultCallback.onSuccess is dismissed, passes the activity
 * to helper.finishAfterBind, which reports the result or closes the screen.
 */
package com.iqiyi.pui.verification;

import android.content.DialogInterface;

class NextStepDismissListener implements DialogInterface.OnDismissListener {
	private final VerifyResultCallback callback;

	NextStepDismissListener(VerifyResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.helper.finishAfterBind(callback.activity);
	}
}
