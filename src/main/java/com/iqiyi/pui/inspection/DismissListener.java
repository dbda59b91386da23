/*
 * Closes the screen when a relogin error dialog is dismissed. It reaches the activity through the
 * ReloginResponseCallback it holds, and finishes it only when it is a PhoneUpSmsDirectActivity.
 */
package com.iqiyi.pui.inspection;

import android.content.DialogInterface;

import com.iqiyi.pui.verify.PhoneUpSmsDirectActivity;

class DismissListener implements DialogInterface.OnDismissListener {
    final ReloginResponseCallback responseCallback;

    DismissListener(ReloginResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (responseCallback.inspectCallback.activity instanceof PhoneUpSmsDirectActivity) {
            responseCallback.inspectCallback.activity.finish();
        }
    }
}
