package com.iqiyi.passportsdk;

import android.content.Context;

import com.iqiyi.passportsdk.account.PassportContext;
import com.iqiyi.passportsdk.host.LifecycleListener;
import com.iqiyi.passportsdk.host.PassportSdkConfig;
import com.iqiyi.psdk.base.PassportFacade;

import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Starts the SDK in a process: the main process (processName null or the package name) loads the
 * user and wires the services; any other only registers the module.
 */
public class PassportCore {

    public static void init(Context context, PassportSdkConfig config, LifecycleListener listener, String processName) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        PassportContext.appContext = appContext;
        boolean isMainProcess = processName == null || processName.equals(appContext.getPackageName());
        PassportFacade.init(appContext, config, listener, isMainProcess);
        ModuleManager.getInstance().registerModule("passport", new PassportModule());
    }
}
