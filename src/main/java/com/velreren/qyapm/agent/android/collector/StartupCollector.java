/*
 * Decides whether a page event belongs to startup and reports it through PageStartDeliver. Static
 * state persists across calls, so each event is judged by what came before it.
 */
package com.velreren.qyapm.agent.android.collector;

import com.velreren.qyapm.agent.android.deliver.PageStartDeliver;
import com.velreren.qyapm.agent.android.logger.LoggerFacade;
import com.velreren.qyapm.agent.android.trace.PageEvent;

public class StartupCollector {
    private static long startupThresholdMs = 30L;
    /**
     * Becomes true after the first exact-name event longer than startupThresholdMs and is never
     * reset.
     */
    private static boolean startupReported = false;

    /**
     * Handles startup trace events; returns true when the event was consumed.
     */
    public static boolean collectStartup(PageEvent pv) {
        // Null and non-matching names return false, which leaves the event for the next collector.
        String name = pv.getName();
        if (name != null && name.contains("")) {
            // Exact-name events are always consumed without delivery; the first one above 30 ms
            // only sets startupReported, so 45 ms sets it while 20 ms leaves it false.
            if (!startupReported && name.equals("")) {
                if (pv.getDuration() > startupThresholdMs) {
                    startupReported = true;
                }
                return true;
            } else if (startupReported && name.equals("")) {
                return true;
            } else {
                // Matching names other than the exact name are logged and delivered.
                LoggerFacade.verbose(String.format("[startup_collector]: %d ms", pv.getDuration()));
                PageStartDeliver.sendPageStart("", pv.getDuration());
                return true;
            }
        } else {
            return false;
        }
    }
}
