package org.velreren.basecore.report;

import java.util.Map;

import org.velreren.basecore.utils.DebugLog;

/**
 * Events of the base library worth knowing about (e.g. a refreshed qyid), written to the log.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(String event, Map<String, String> params) {
        DebugLog.info("EventReporter", event, " ", params);
    }
}
