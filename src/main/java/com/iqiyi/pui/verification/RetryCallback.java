/*
 * Wraps a SendCodeCallback as a VerifyAction: onForbidden passes that callback's stored action to
 * its helper's runAction.
 */
package com.iqiyi.pui.verification;

class RetryCallback implements VerifyAction {
    final SendCodeCallback action;

    RetryCallback(SendCodeCallback action) {
        this.action = action;
    }

    @Override
    public void onForbidden() {
        SendCodeCallback sendCodeCallback = this.action;
        sendCodeCallback.helper.runAction(sendCodeCallback.action);
    }
}
