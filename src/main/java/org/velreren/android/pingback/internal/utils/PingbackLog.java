package org.velreren.android.pingback.internal.utils;

import org.velreren.basecore.utils.DebugLog;

/**
 * Error log of the pingback module.
 */
public final class PingbackLog {

    private PingbackLog() {
    }

    public static void error(String tag, Throwable error) {
        DebugLog.error(tag, error);
    }
}
