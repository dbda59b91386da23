/*
 * Single shared slot for the VerifyCallback that the auth activities call when login ends.
 */
package com.iqiyi.pui.login.third;

public class ThirdLoginHolder {
    private static ThirdLoginHolder instance = new ThirdLoginHolder();

    public static ThirdLoginHolder getInstance() {
        return instance;
    }

    public VerifyCallback listener;
}
