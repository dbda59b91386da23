package com.calrovel.android.vrapp.startup.core;

import android.app.Application;

import com.calrovel.android.vrapp.logger.AppLogger;
import com.calrovel.android.vrapp.startup.AppInitializer;
import com.calrovel.android.vrapp.startup.ProcessUtils;

/**
 * First startup step of initModules: records which process the modules start in.
 */
public class CoreInitializer implements AppInitializer {
    @Override
    public void initialize(Application application) {
        AppLogger.log("startup", "core modules in process " + ProcessUtils.getProcessName(application));
    }
}
