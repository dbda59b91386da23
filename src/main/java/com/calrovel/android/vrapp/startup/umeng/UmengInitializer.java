/*
 * Startup step that initializes the analytics SDK with an app key, the channel name Umeng and the
 * phone device type, then turns off its log output.
 */
package com.calrovel.android.vrapp.startup.umeng;

import android.app.Application;

import com.calrovel.android.vrapp.startup.AppInitializer;
import com.umeng.commonsdk.UMConfigure;

public class UmengInitializer implements AppInitializer {
    @Override
    public void initialize(Application application) {
        UMConfigure.init(application, "YOUR_UMENG_APPKEY", "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
    }
}
