/*
 * Holds one process-wide AppCredentials instance, starting with a default one; PassportFacade.init
 * replaces it with the account API's credentials, or a fresh default when that returns null.
 */
package com.iqiyi.psdk.base;

import com.iqiyi.passportsdk.theme.AppCredentials;

public class PassportConfigHolder {
    private static final PassportConfigHolder instance = new PassportConfigHolder();
    private AppCredentials config = new AppCredentials();

    private PassportConfigHolder() {
    }

    public static PassportConfigHolder getInstance() {
        return instance;
    }

    public AppCredentials getConfig() {
        return config;
    }

    public void setConfig(AppCredentials config) {
        this.config = config;
    }
}
