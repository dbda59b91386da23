package com.iqiyi.passportsdk.multiaccount;

/**
 * The account chooser's picks: the account (by its token) to switch to, or "don't offer again".
 */
public interface MultiAccountCallback {

    void onAccountSelected(String token);

    void onNoLongerRemind();
}
