/*
 * Static entry point that forwards each call to one shared ScreenMetrics, so the process sees a
 * single set of screen values.
 */
package com.velreren.qyui.screen;

import android.app.Application;

public final class ScreenUtils {
    private static ScreenMetrics metrics = new ScreenMetrics();

    public static long getLastChangeTime() {
        return metrics.getLastChangeTime();
    }

    public static float getDensity() {
        return metrics.getDensity();
    }

    public static void init(Application application) {
        metrics.init(application);
    }

}
