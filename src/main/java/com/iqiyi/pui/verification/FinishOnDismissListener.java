/*
 * Closes the activity held by BindConfirmCallback whenever the error dialog this listener is
 * attached to is dismissed.
 */
package com.iqiyi.pui.verification;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {
	private final BindConfirmCallback callback;

	FinishOnDismissListener(BindConfirmCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		callback.activity.finish();
	}
}
