package com.iqiyi.pui.verification;

/**
 * What a verification page does when the verify status says the account may not go on.
 */
public interface VerifyAction {
    void onForbidden();
}
