/*
 * Dismiss hook for LoginResultCallback's error dialog: closing the dialog passes the owner's
 * activity, page and handler to handleVerifyPageResult with empty code and message.
 */
package com.iqiyi.pui.login.fingerlogin;

import android.content.DialogInterface;

class DismissListener
        implements DialogInterface.OnDismissListener {
    final LoginResultCallback owner;

    DismissListener(LoginResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LoginResultCallback obj = owner;
        FingerLoginHelper.handleVerifyPageResult(obj.activity, obj.page, obj.handler, "", "");
    }
}
