/*
 * Startup step that sets up an AppLogger builder with debug off, console output on and the verbose
 * log level.
 */
package com.calrovel.android.vrapp.startup;

import android.app.Application;
import android.util.Log;

import com.calrovel.android.vrapp.logger.AppLogger;

public class ConfigInitializer implements AppInitializer {
    @Override
    public void initialize(Application application) {
        new AppLogger.Builder()
                .setDebug(false)
                .setConsole(true)
                .setLevel(Log.VERBOSE);
    }
}
