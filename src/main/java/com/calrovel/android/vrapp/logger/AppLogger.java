package com.calrovel.android.vrapp.logger;

import android.util.Log;

/**
 * The app's one logger. ConfigInitializer sets its options through {@link Builder}; the modules
 * call {@link #log(String)} and {@link #log(String, String)}.
 */
public final class AppLogger {
    private static final String TAG = "AppLogger";

    private static volatile boolean debug;
    private static volatile boolean console = true;
    private static volatile int level = Log.DEBUG;

    private AppLogger() {
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        int priority = debug ? Log.DEBUG : Log.INFO;
        if (console && priority >= level) {
            Log.println(priority, tag, String.valueOf(message));
        }
    }

    /** Each setter applies its option to the logger at once. */
    public static class Builder {
        public Builder setDebug(boolean value) {
            debug = value;
            return this;
        }

        public Builder setConsole(boolean value) {
            console = value;
            return this;
        }

        public Builder setLevel(int value) {
            level = value;
            return this;
        }
    }
}
