package org.velreren.android.pingback.internal.utils;

import org.velreren.basecore.utils.DebugLog;

/**
 * Counts the module's own faults (by key), for the log.
 */
public final class PingbackStats {

    private PingbackStats() {
    }

    /**
     * @param sampleRate the percentage of reports kept (100 = all)
     */
    public static void report(String key, String message, int sampleRate) {
        if (sampleRate >= 100 || Math.random() * 100 < sampleRate) {
            DebugLog.warn("PingbackStats", key, ": ", message);
        }
    }
}
