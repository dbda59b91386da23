package com.iqiyi.passportsdk.thirdparty.state;

/**
 * Whether the half-screen login page has a login under way: set when the page opens its login
 * ways, cleared before it starts the automatic login.
 */
public class ThirdpartyState {
    private static volatile boolean loginInProgress;

    public static void setLoginInProgress(boolean inProgress) {
        loginInProgress = inProgress;
    }
}
