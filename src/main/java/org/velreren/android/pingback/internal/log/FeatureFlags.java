/*
 * This is a thin pass-through to DebugLog. isDebug and isLogEnabled both return
 * DebugLog.isDebug(), logError and onError both log the throwable as an error, and the varargs
 * message pieces reach DebugLog unchanged.
 */
package org.velreren.android.pingback.internal.log;

import org.velreren.basecore.utils.DebugLog;

/**
 * The pingback module's debug switch and log, written through the app's debug logger.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static boolean isLogEnabled() {
        return DebugLog.isDebug();
    }

    public static void logDebug(String tag, Object... msg) {
        DebugLog.debug(tag, msg);
    }

    public static void logInfo(String tag, Object... msg) {
        DebugLog.info(tag, msg);
    }

    public static void logWarn(String tag, Object... msg) {
        DebugLog.warn(tag, msg);
    }

    public static void logError(String tag, Throwable error) {
        DebugLog.error(tag, error);
    }

    public static void onError(String tag, Throwable error) {
        DebugLog.error(tag, error);
    }
}
