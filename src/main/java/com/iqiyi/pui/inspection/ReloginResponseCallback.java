/*
 * Receives the phone re-verification result that InspectCallback requests after error P00223, and
 * resumes inspection from that InspectCallback's fields. On code A00000 it saves the snatch info
 * and a finger key before continuing. Any other code continues without saving. A transport failure
 * does not continue: it shows the original P00223 msg and code in a dialog, whose DismissListener
 * finishes a PhoneUpSmsDirectActivity.
 */
package com.iqiyi.pui.inspection;

import com.iqiyi.passportsdk.bean.LoginInfo;
import com.iqiyi.passportsdk.bean.AuthResponse;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login2.LoginRegisterManager;
import com.iqiyi.pui.dialog.ConfirmDialog;

class ReloginResponseCallback implements com.iqiyi.passportsdk.host.request.ResponseCallback<AuthResponse> {
    final InspectCallback inspectCallback;
    final String msg;
    final String code;

    ReloginResponseCallback(InspectCallback inspectCallback, String msg, String code) {
        this.inspectCallback = inspectCallback;
        this.msg = msg;
        this.code = code;
    }

    @Override
    public void onSuccess2(AuthResponse response) {

        if ("A00000".equals(response.getCode())) {
            inspectCallback.activity.dismissLoading();
            LoginRegisterManager.getInstance().setSnatchInfo(response);
            final LoginInfo localLoginInfo = LoginManager.getInstance().getUserInfo();
            // Login type 2 with source 3 stores the login token. All other cases, including no
            // local login, store the refresh token.
            if (localLoginInfo != null && localLoginInfo.getLoginType() == 2 && localLoginInfo.getSource() == 3) {
                LoginRegisterManager.getInstance().setFingerKey(response.getLoginToken());
            } else {
                LoginRegisterManager.getInstance().setFingerKey(response.getRefreshToken());
            }
            LoginRegisterManager.getInstance().saveUserData(null);
            PhoneInspector.continueInspection(inspectCallback.activity, inspectCallback.phone,
                    inspectCallback.areaCode, inspectCallback.email, inspectCallback.action, inspectCallback.callback);
        } else {
            inspectCallback.activity.dismissLoading();
            PhoneInspector.continueInspection(inspectCallback.activity, inspectCallback.phone,
                    inspectCallback.areaCode, inspectCallback.email, inspectCallback.action, inspectCallback.callback);
        }
    }

    @Override
    public void onFailure(Object response) {
        // Every branch dismisses the loading that InspectCallback left showing for this request.
        inspectCallback.activity.dismissLoading();
        ConfirmDialog.showOkDialogWithDismiss(inspectCallback.activity, msg, code,
                inspectCallback.tag, new DismissListener(this));
    }
}
