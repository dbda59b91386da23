/*
 * Routes the local fingerprint result that FingerCheckCallback starts after a successful server
 * check. An empty result or the cancel marker closes or returns from the current page through
 * returnToPage. Any other value is a token, which goes to submitUafResponse with the owner's
 * activity, page and handler.
 */
package com.iqiyi.pui.login.fingerlogin;

import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.Pingback2;
import com.iqiyi.psdk.base.util.StringUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.video.module.icommunication.Callback;

class CheckFingerCallback
        extends Callback<String> {
    final FingerCheckCallback owner;

    CheckFingerCallback(FingerCheckCallback fingerCheckCallback) {
        this.owner = fingerCheckCallback;
    }

    @Override
    public void onSuccess(String fpToken) {
        // An empty result shows a failure toast. Cancel only sends a cancel pingback, with no
        // toast.
        if (StringUtils.isEmpty(fpToken)) {
            owner.activity.dismissLoading();
            ToastUtils.showToast(owner.activity, R.string.psdk_finger_set_failed);
            FingerLoginHelper.returnToPage(owner.activity, owner.page);
        } else if (FingerLoginHelper.FINGER_CANCEL.equals(fpToken)) {
            Pingback2.sendPassportPingback("psprt_cncl", "check_finger");
            owner.activity.dismissLoading();
            FingerLoginHelper.returnToPage(owner.activity, owner.page);
        } else {
            FingerLoginHelper.submitUafResponse(owner.activity, owner.page, owner.handler, fpToken);
        }
    }
}
