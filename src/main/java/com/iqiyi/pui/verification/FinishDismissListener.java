/*
 * Closes the activity held by VerifyResultCallback whenever the error dialog this listener is
 * attached to is dismissed.
 */
package com.iqiyi.pui.verification;

import android.content.DialogInterface;

class FinishDismissListener implements DialogInterface.OnDismissListener {
	private final VerifyResultCallback callback;

	FinishDismissListener(VerifyResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.activity.finish();
	}
}
