package org.velreren.basecore.stats;

import java.util.Map;

import org.velreren.basecore.utils.DebugLog;

/**
 * Statistics events of the base library, written to the log.
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    public static void report(String event, Map<String, String> params) {
        DebugLog.info("StatsReporter", event, " ", params);
    }
}
