package com.calrovel.android.vrapp.init.sensor;

import android.app.Application;

import com.calrovel.android.vrapp.startup.AppInitializer;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

/**
 * Startup step that starts the SensorsData analytics SDK. No server address is configured, so
 * events stay on the device.
 */
public class SensorInitializer implements AppInitializer {
    @Override
    public void initialize(Application application) {
        SensorsDataAPI.startWithConfigOptions(application, new SAConfigOptions(""));
    }
}
