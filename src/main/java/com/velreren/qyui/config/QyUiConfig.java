/*
 * Static holder for UI-library settings: the application context plus pluggable checkers with
 * fixed defaults, and accessors that combine them.
 */
package com.velreren.qyui.config;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.velreren.qyui.screen.ScreenUtils;
import com.velreren.qyui.thread.BooleanProvider;
import com.velreren.qyui.thread.ResFilter;
import com.velreren.qyui.thread.ResMarker;
import com.velreren.qyui.thread.SwitchProvider;

public class QyUiConfig {
    @SuppressLint("StaticFieldLeak")
    private static Context context;
    private static SwitchProvider debugChecker = new SwitchProvider() {
        @Override
        public boolean isActive() {
            return false;
        }
    };
    private static BooleanProvider bypassChecker = new BooleanProvider() {
        @Override
        public boolean isEnabled() {
            return false;
        }
    };
    private static ResFilter resFilter = new ResFilter() {
        @Override
        public boolean matches(String tag, String message, boolean override) {
            // By default a filter decision simply follows the override argument.
            return override;
        }
    };
    private static ResMarker enabledChecker = new ResMarker() {
    };


    public static Context getContext() {
        return context;
    }

    public static ResFilter getResFilter() {
        return resFilter;
    }

    public static long getLastChangeTime() {
        // Uptime in milliseconds of the last configuration change seen by the screen metrics, or 0
        // before any.
        return ScreenUtils.getLastChangeTime();
    }

    public static void setContext(Context context) {
        QyUiConfig.context = context;
        // Screen metrics are initialised only when an Application is passed; other contexts are
        // stored without it.
        if (context instanceof Application) {
            ScreenUtils.init((Application) context.getApplicationContext());
        }
    }

    public static boolean isEnabled() {
        // Needs both checkers true; with the default checkers above it returns false.
        return bypassChecker.isEnabled() && isDebugChecked();
    }

    public static boolean isDebugChecked() {
        return debugChecker.isActive();
    }

    public static boolean isFeatureOff() {
        // Fixed to false regardless of other settings.
        return false;
    }
}
