/*
 * Receives the result of the token login that onAccountInfo starts for type 11. Success posts a
 * TokenLoginRunnable to the main handler to finish the password login with the stored token.
 * Failure shows a toast, records a cancel and logs.
 */
package com.iqiyi.pui.lite;

import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.util.LoginStatistics;
import com.iqiyi.psdk.base.util.StringUtils;

class PhoneLoginCallback implements ResponseCallback<String> {
    final AbsLiteSuperPwdLoginUI ui;
    final String token;

    PhoneLoginCallback(AbsLiteSuperPwdLoginUI ui, String token) {
        this.ui = ui;
        this.token = token;
    }

    @Override
    public void onSuccess2(String s) {
        StringUtils.mainHandler.post(new TokenLoginRunnable(this));
    }

    @Override
    public void onFailure(Object o) {
        ui.showLoginFailure();
        LoginStatistics.onLoginCancel(ui.getRpage());
        LogUtils2.log("AbsLiteSuperPwdLoginUI", "onP00223 failed");
    }
}
