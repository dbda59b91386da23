/*
 * Starts the passport SDK. init stores a lifecycle listener statically, puts a new instance with
 * the given context into PassportInitHolder, and calls PassportInitRunner.start. realInit, an
 * override of the base class, builds the SDK config from device, API and UI providers. It passes
 * that config, the stored listener and the process name to PassportCore.init, and then installs
 * the account UI.
 */
package com.iqiyi.passportsdk;

import app.account.login.AccountUiInstaller;
import android.content.Context;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.passportsdk.host.PassportSdkConfig;
import com.calrovel.android.vrapp.passport.PassportCallback;
import com.calrovel.android.vrapp.passport.PassportDeviceInfo;
import com.calrovel.android.vrapp.passport.PassportUiConfig;

import org.velreren.context.QyContext;

@Keep
public class PassportInit extends BasePassportInit {


    /**
     * Static so that realInit, which runs on an instance, can reach the listener given to init. If
     * realInit runs before init, null is passed on.
     */
    private static LifecycleListener sPassportCallback;

    public static void init(Context context, LifecycleListener callback) {
        sPassportCallback = callback;
        // The process name is null here, so PassportCore.init receives null for it.
        PassportInitHolder.instance = new PassportInit(context, null);
        PassportInitRunner.start();
    }

    public static void initDB(Context context) {
        // The UserTable instance is not kept; only its construction with the context is wanted.
        new com.iqiyi.psdk.base.db.UserTable(context);
    }

    @Override
    public void realInit() {
        PassportSdkConfig sdkConfig = new PassportSdkConfig.Builder()
                .setConfig(new PassportDeviceInfo())
                .setApi(new PassportCallback())
                .setUserInfo(new PassportUiConfig())
                .build();

        PassportCore.init(context,
                sdkConfig,
                sPassportCallback, processName);
        AccountUiInstaller.install();
    }

    /**
     * Takes the context from QyContext.getAppContext(); processName is not set by this constructor.
     */
    public PassportInit() {
        super();
        context = QyContext.getAppContext();
    }
    /**
     * Used by init; both fields are read later by realInit.
     */
    public PassportInit(Context context, String processName) {
        super();
        this.context = context;
        this.processName = processName;
    }
}
