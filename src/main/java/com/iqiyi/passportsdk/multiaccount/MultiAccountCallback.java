package com.iqiyi.passportsdk.multiaccount;

import com.iqiyi.passportsdk.mobile.AuthModels;

/**
 * The multi-account flow: the accounts the server offers to switch to (null when the request
 * failed), the switch's outcome (code and msg null with the new authcookie on success, all null
 * on a network failure), and the chooser's picks.
 */
public interface MultiAccountCallback {

    void onResult(AuthModels models);

    void onSwitchResult(String code, String msg, String authCookie);

    void onAccountSelected(String token);

    void onNoLongerRemind();
}
