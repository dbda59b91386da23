/*
 * Process-wide holder for the context, app ID and logging flag, created once when getInstance
 * first loads the holder class. init must run before the entry activity or WXLog read these
 * values.
 */
package com.iqiyi.qywechat;

import android.content.Context;

public class WXConfig {
    public Context context;
    public String appId;
    public boolean enabled;


    private WXConfig() {

    }

    private static class InstanceHolder {
        static final WXConfig instance = new WXConfig();
    }

    public static WXConfig getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context, String appId, boolean enabled) {
        this.context = context;
        this.appId = appId;
        this.enabled = enabled;
    }
}
