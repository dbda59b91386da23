/*
 * When the exit dialog opened by ConfirmClickListener is dismissed, reaches back through that
 * listener to its BindConfirmCallback and runs finishAfterBind on its activity.
 */
package com.iqiyi.pui.verification;

import android.content.DialogInterface;

class RebindDismissListener implements DialogInterface.OnDismissListener {
	private final ConfirmClickListener parent;

	RebindDismissListener(ConfirmClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		BindConfirmCallback cb = parent.callback;
		cb.helper.finishAfterBind(cb.activity);
	}
}
