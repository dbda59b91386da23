/*
 * Static log helpers that pass a tag and varargs message parts to DebugLog at verbose, debug, info
 * or error level; isDebug reports DebugLog's debug flag.
 */
package org.velreren.video.module.utils;

import org.velreren.basecore.utils.DebugLog;

/**
 * The module bus's log calls, written through the app's debug logger.
 */
public class LogUtils {

    public static boolean isDebug() {
        return DebugLog.isDebug();
    }

    public static void v(String tag, Object... msg) {
        DebugLog.verbose(tag, msg);
    }

    public static void d(String tag, Object... msg) {
        DebugLog.debug(tag, msg);
    }

    public static void i(String tag, Object... msg) {
        DebugLog.info(tag, msg);
    }

    public static void e(String tag, Object... msg) {
        DebugLog.error(tag, msg);
    }
}
